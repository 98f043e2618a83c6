package com.elvalio.itelmobiledialer.ims;

/**
 * Told by FileTransferFragment which attachment source was chosen: 0 photo, 1 video, 2 gallery
 * image, 3 file.
 */
public interface FileTransferListener {
	void startAttachment(int which);
}

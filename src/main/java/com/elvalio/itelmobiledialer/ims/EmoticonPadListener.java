package com.elvalio.itelmobiledialer.ims;

/**
 * Told by EmoticonPadFragment which entry of EmoticonList.emoticons was tapped.
 */
public interface EmoticonPadListener {
	void insertEmoticon(int position);
}

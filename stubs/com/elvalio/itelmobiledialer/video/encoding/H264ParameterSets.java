/*
 * Stand-in for the video codec engine's H.264 parameter sets (SPS/PPS), which the call screen only
 * names as a field type.
 */
package com.elvalio.itelmobiledialer.video.encoding;

/** The sequence and picture parameter sets of an H.264 stream. */
public final class H264ParameterSets {
}

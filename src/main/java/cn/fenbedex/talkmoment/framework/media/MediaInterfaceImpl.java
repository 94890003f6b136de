package cn.fenbedex.talkmoment.framework.media;

import unnamed.MediaInterface;

/**
 * The app's playback engine for the video players, installed by WaMainActivity. It plays through
 * the player library's MediaPlayer engine as it stands.
 */
public class MediaInterfaceImpl extends MediaInterface {
}

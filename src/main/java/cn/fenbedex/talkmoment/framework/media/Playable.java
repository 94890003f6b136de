/*
 * Contract for anything that can be started with play and halted with stop.
 */
package cn.fenbedex.talkmoment.framework.media;

public interface Playable {
    void play();

    void stop();
}

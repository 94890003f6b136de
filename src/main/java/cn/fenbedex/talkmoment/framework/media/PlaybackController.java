/*
 * Holds a state machine in which each public call is delegated to currentState. Each state tells
 * the listener a STATE_ code and moves only if the listener returns true; preparingState's onLoad
 * and onReset notify without moving. For example, load notifies STATE_PREPARE, resume notifies
 * STATE_STARTED and enters pausedState, and play there notifies STATE_PAUSE and enters
 * stoppedState. A later play then notifies STATE_STARTED again after its delay. Any reset from
 * stoppedState or pausedState returns to preparingState.
 */
package cn.fenbedex.talkmoment.framework.media;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.talkmoment.AppContext;

public class PlaybackController {

    public static final int STATE_PREPARE = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_RESET = 4;
    public static final int STATE_STOPPED = 5;

    private PlaybackState currentState;

    /**
     * The default accepts every state, so transitions work before setListener. After
     * setListener(null), notifyListener returns false and no state changes.
     */
    private PlayerStateListener listener = new PlayerStateListener() {
        @Override
        public boolean onState(int state) {
            return true;
        }

        @Override
        public void release() {

        }
    };

    private PlaybackState pausedState = new PlaybackState() {
        @Override
        public void onPause() {
            boolean proceed = notifyListener(STATE_PAUSE);
            if (proceed) {
                setState(stoppedState);
            }
        }

        @Override
        public void onStop() {
            boolean proceed = notifyListener(STATE_STOPPED);
            if (proceed) {
                setState(stoppedState);
            }
        }

        @Override
        public void onReset() {
            boolean proceed = notifyListener(STATE_RESET);
            if (proceed) {
                setState(preparingState);
            }
        }
    };


    private PlaybackState stoppedState = new PlaybackState() {
        @Override
        public void onLoad() {
            boolean proceed = notifyListener(STATE_STARTED);
            if (proceed) {
                setState(pausedState);
            }
        }

        @Override
        public void onResume() {
            onLoad();
        }

        @Override
        public void onReset() {
            boolean proceed = notifyListener(STATE_RESET);
            if (proceed) {
                setState(preparingState);
            }
        }
    };


    private PlaybackState preparingState = new PlaybackState() {
        @Override
        public void onLoad() {
            notifyListener(STATE_PREPARE);
        }

        @Override
        public void onPause() {
            // 尚未准备就暂停了
            onReset();
        }

        @Override
        public void onResume() {
            boolean proceed = notifyListener(STATE_STARTED);
            if (proceed) {
                setState(pausedState);
            }
        }

        @Override
        public void onReset() {
            notifyListener(STATE_RESET);
        }

        // Moves to stoppedState without notifying the listener.
        @Override
        public void onStop() {
            setState(stoppedState);
        }
    };


    private PlaybackState idleState = new PlaybackState() {
    };

    public PlaybackController() {
        setState(preparingState);
    }

    private boolean notifyListener(int state) {
        if (listener == null) {
            return false;
        }
        return listener.onState(state);
    }

    private void setState(PlaybackState state) {
        currentState = state;
    }

    public void setListener(PlayerStateListener listener) {
        this.listener = listener;
    }

    /**
     * Acts as a toggle: from pausedState it pauses at once. Otherwise it posts onLoad 100 ms
     * later, using whatever state is current when the task runs.
     */
    public void play() {
        if (currentState == pausedState) {
            currentState.onPause();
        } else {
            AppContext.getUiDispatcher().postDelayed(new DelayedTask() {
                @Override
                public void execute() {
                    currentState.onLoad();
                }
            }, 100L);
        }

    }

    public void resume() {
        currentState.onResume();
    }

    public void load() {
        currentState.onLoad();
    }

    public void pause() {
        currentState.onPause();
    }

    public void stop() {
        currentState.onStop();
    }

    public void reset() {
        currentState.onReset();
    }

    public void release() {
        if (listener != null) {
            listener.release();
        }
    }
}

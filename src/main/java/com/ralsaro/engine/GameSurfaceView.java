/*
 * Creates an OpenGL ES 2 view whose drawing buffer is the screen size scaled by ViewScale, kept on
 * screen in fullscreen mode. It preserves the EGL context on pause when EngineActivity allows it.
 * Touch events become one message per pointer with coordinates scaled into buffer pixels, and key
 * events arrive through the static addKeyEvent. Both paths post work with queueEvent on the most
 * recently constructed view, so nativeTouch and nativeKey run on the GL thread, and input is
 * dropped while no view exists.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Vector;

/**
 * OpenGL view of the EngineActivity that forwards touch and key input
 * to the native engine on the GL thread.
 */

class GameSurfaceView extends GLSurfaceView {

    private Vector<KeyEvent> mKeyEvents = new Vector<KeyEvent>();

    /**
     * Set by the constructor; the static input paths use it to reach the GL thread.
     */
    private static GameSurfaceView  instance;

    // touch message types; the ordinal is passed to the native side
    private enum MsgType {
        MT_ACTION_DOWN,
        MT_ACTION_UP,
        MT_ACTION_MOVE,
        MT_ACTION_CANCEL,
        MT_ACTION_SCROLL
    }

    public GameSurfaceView(Context context)
    {
        super(context);

        int flags = EngineActivity.GetFullscreenFlags();
        Log.i("JAVA","set system flag GameSurfaceView::GameSurfaceView():" + flags);
        setSystemUiVisibility(flags);

        // Rendering happens at the scaled size, e.g. a 1080x1920 screen with ViewScale 0.5 gives a
        // 540x960 buffer.
        getHolder().setFixedSize((int)(EngineActivity.ScreenWidth * EngineActivity.ViewScale),
        						 (int)(EngineActivity.ScreenHeight * EngineActivity.ViewScale));

        setKeepScreenOn(true);

        setEGLContextClientVersion(2);

        if (EngineActivity.CanPreserveContext) {
            setPreserveEGLContextOnPause(true);
        }
        
        instance = this;
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent)
    {
        try {
            // For actions other than move and cancel, index stays the action index, so the same
            // pointer is sent once per pointer currently down.
            for(int i = 0; i<motionEvent.getPointerCount(); ++i) {
                // Move and cancel events concern every pointer; the others only the action's own.
                int action = motionEvent.getActionMasked();
                int index = (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL) ? i : motionEvent.getActionIndex();
                final int id = motionEvent.getPointerId(index);
                // Touch positions come in view pixels and are scaled the same way, so with
                // ViewScale 0.5 a touch at x 1000 reaches native code as 500.
                final float x = motionEvent.getX(index) * EngineActivity.ViewScale;
                final float y = motionEvent.getY(index) * EngineActivity.ViewScale;
                // Actions not listed, such as a secondary pointer going down or up, keep this
                // default and are sent as cancel.
                MsgType type = MsgType.MT_ACTION_CANCEL;
                switch(action) {
                    case MotionEvent.ACTION_DOWN:
                        type = MsgType.MT_ACTION_DOWN;
                        break;
                    case MotionEvent.ACTION_UP:
                        type = MsgType.MT_ACTION_UP;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        type = MsgType.MT_ACTION_CANCEL;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        type = MsgType.MT_ACTION_MOVE;
                        break;
                }
                // The native side receives the enum ordinal, so reordering MsgType changes the
                // codes it sees.
                final byte touchType = toByte(type);
                if (instance != null)
                    instance.queueEvent(new Runnable() {
                        public void run() {
                            GameSurfaceView.nativeTouch(id, touchType, x, y, (byte)0);
                        }
                    });
            }
        }
        catch (Exception e)
        {
            // An exception stops the loop, but messages already queued for earlier pointers are
            // still delivered.
            Log.w("TOUCH", e.toString());
        }

        // The event is always reported as handled.
        return true;
    }

    private byte toByte(MsgType type)
    {
        return (byte)type.ordinal();
    }

    /**
     * Queues the key for nativeKey on the GL thread of the current view; without a view the key is
     * dropped.
     */
    public static void addKeyEvent(final int keyCode, final boolean up)
    {
        if (instance != null)
            instance.queueEvent(new Runnable() {
                public void run() {
                    GameSurfaceView.nativeKey(up, keyCode);
                }
            });
    }

    private static native void nativeTouch(int id, byte typeTag, float x, float y, byte numTaps);
    private static native void nativeKey(boolean keyUp, int keycode);
}

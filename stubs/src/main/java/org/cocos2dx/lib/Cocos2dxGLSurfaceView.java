package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the cocos2d-x Java library: Cocos2dxGLSurfaceView, the game's surface. The last
 * one created is the instance; queueEvent runs each event on the GL thread, one thread off the
 * main thread that runs the events in the order they were queued.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        mCocos2dxGLSurfaceView = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return mCocos2dxGLSurfaceView;
    }

    /**
     * One executor serves every view and runs events with no renderer set; GLSurfaceView's own
     * queue needs setRenderer first.
     */
    @Override
    public void queueEvent(Runnable r) {
        GL_THREAD.execute(r);
    }
}

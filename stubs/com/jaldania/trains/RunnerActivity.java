// Stand-in for the game engine's runner: its activity. When created it sets what the extensions
// read, and marks the runner's native library loaded.
package com.jaldania.trains;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.yoyogames.runner.RunnerJNILib;

public class RunnerActivity extends Activity
{
    public static Activity CurrentActivity;
    public static Handler ViewHandler;
    private DemoGLSurfaceView mGLView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CurrentActivity = this;
        ViewHandler = new Handler(Looper.getMainLooper());
        mGLView = new DemoGLSurfaceView(this);
        setContentView(mGLView);
        RunnerJNILib.ms_context = getApplicationContext();
        RunnerJNILib.bool_loadLibrary = true;
    }
}

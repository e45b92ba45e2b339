// Stand-in for the game engine's runner: its GL view. It has no renderer, so it runs queued work
// itself, as the runner's GL thread would.
package com.jaldania.trains;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class DemoGLSurfaceView extends GLSurfaceView
{
    public DemoGLSurfaceView(Context context)
    {
        super(context);
    }

    @Override
    public void queueEvent(Runnable r)
    {
        r.run();
    }
}

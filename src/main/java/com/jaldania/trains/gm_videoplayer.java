/*
 * Plays a video file through MediaPlayer into an external OES texture and draws it into whatever
 * render target the game has bound. open() builds the player, shader program and SurfaceTexture;
 * onPrepared records the video size and posts a "ready" async event, and onFrameAvailable flags
 * each new frame. Each draw_pos call, on the GL thread, creates an offscreen framebuffer at the
 * video size if needed, draws the latest frame into it with draw_video, then restores the game's
 * framebuffer, viewport and program and draws that texture as a quad with the game's own shader.
 * onPause and onResume pause playback and rebuild GL objects; close() frees them.
 */
package com.jaldania.trains;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.yoyogames.runner.RunnerJNILib;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * MediaPlayer and SurfaceTexture call back into this object; updateSurface is the state those
 * callbacks share with the GL thread.
 */
public class gm_videoplayer extends RunnerSocial implements SurfaceTexture.OnFrameAvailableListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	// devices on which video playback is disabled
	public static String[] bad_boards = {"CPH1701", "CPH1801", "CPH1609", "CPH1717", "A57", "CPH1613", "CPH1719", "R9s",
			"A1601"};

	/**
	 * Found by reflection in open(); onResume needs it to queue GL work and does nothing while it
	 * is null.
	 */
	DemoGLSurfaceView gl_view;
	private MediaPlayer mMediaPlayer = null;

	/**
	 * Texture target that SurfaceTexture writes decoded frames into and that the fragment shader
	 * samples as samplerExternalOES.
	 */
	private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

	//vertices buffer
	private FloatBuffer mTriangleVertices;
	/**
	 * Clip-space quad filling the viewport, ordered for a triangle strip (top-left, top-right,
	 * bottom-left, bottom-right), with V=0 on the top row; uSTMatrix maps these UVs onto the
	 * frame.
	 */
	private final float[] mTriangleVerticesData = {
			// X, Y, Z, U, V
			-1.0f, 1.0f, 0.0f, 0.0f, 0.0f,
			1.0f, 1.0f, 0.0f, 1.0f, 0.0f,
			-1.0f, -1.0f, 0.0f, 0.0f, 1.0f,
			1.0f, -1.0f, 0.0f, 1.0f, 1.0f,
	};

	private static final int FLOAT_SIZE_BYTES = 4;
	/**
	 * Each vertex is 5 floats (XYZ then UV), 20 bytes apart; the UV offset of 3 counts floats
	 * because it is used as a FloatBuffer position.
	 */
	private static final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
	private static final int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
	private static final int TRIANGLE_VERTICES_DATA_UV_OFFSET = 3;

	//program handlers
	private int mProgram;
	private int muSTMatrixHandle;
	private int maPositionHandle;
	private int maTextureHandle;

	/**
	 * Set in onPrepared and used by draw_pos as the framebuffer size when it builds one.
	 */
	private int videoWidth, videoHeight;
	private FloatBuffer mVertices;
	/**
	 * Four ints hold a whole viewport query; draw_pos reads the saved viewport back after drawing
	 * into the framebuffer, so nothing may query into this buffer in between.
	 */
	private IntBuffer wIntBuff;
	/**
	 * mFrameBuffer renders into dTextureID; both exist only while fbo_initialized is true.
	 */
	private int mFrameBuffer, dTextureID;
	private int outputWidth, outputHeight;


	/**
	 * Passes aPosition straight to clip space and transforms each UV by uSTMatrix.
	 */
	private final String mVertexShader =
			"uniform mat4 uMVPMatrix;\n" +
					"uniform mat4 uSTMatrix;\n" +
					"attribute vec4 aPosition;\n" +
					"attribute vec4 aTextureCoord;\n" +
					"varying vec2 vTextureCoord;\n" +
					"void main() {\n" +
					"  gl_Position =  aPosition;\n" +
					"  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
					"}\n";

	/**
	 * Sampling an external texture needs the OES extension directive and samplerExternalOES in
	 * place of sampler2D.
	 */
	private final String mFragmentShader =
			"#extension GL_OES_EGL_image_external : require\n" +
					"precision mediump float;\n" +
					"varying vec2 vTextureCoord;\n" +
					"uniform samplerExternalOES sTexture;\n" +
					"void main() {\n" +
					"  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
					"}\n";

	//UV Matrix
	private float[] mSTMatrix = new float[16];


	private int mTextureID, mRenderBuffer;
	private SurfaceTexture mSurface;
	/**
	 * Set by onFrameAvailable and cleared by draw_video and open(), each holding this object's
	 * lock.
	 */
	private boolean updateSurface = false;

	/**
	 * Saved in draw_pos so the game's program and framebuffer can be rebound after drawing into
	 * the offscreen framebuffer.
	 */
	private int cur_shader = -1;
	private int gameBuffer = -1;
	/**
	 * False makes the next draw_pos build the framebuffer; onResume and close reset it.
	 */
	private boolean fbo_initialized = false;
	/**
	 * Set in onPause: only a video that was playing then is started again in onResume.
	 */
	private boolean play_on_resume = false;
	/**
	 * Async event type carried by the ready, end and error maps posted to the runner.
	 */
	private static final int EVENT_OTHER_SOCIAL = 70;

	public Boolean ress = false;

	/**
	 * Returns 0.0 when Build.DEVICE exactly equals (case-sensitively) one entry of bad_boards,
	 * else 1.0; open() checks this first.
	 */
	public static double can_show(){
		String dev = Build.DEVICE;
		for(String item: bad_boards){
			if(item.equals(dev))return 0.0;
		}


		return 1.0;
	}

	@Override
	public void onResume(){
		// Nothing to rebuild if no video was opened.
		if(mMediaPlayer==null)return;

		if(gl_view==null)return;
		SurfaceTexture.OnFrameAvailableListener listener=this;
		// Hops to the GL thread, then the UI handler, then the GL thread again, so the rebuild
		// runs on the GL thread only after events already queued on both have run.
		gl_view.queueEvent(new Runnable() {
			@Override
			public void run() {
				RunnerActivity.ViewHandler.post(new Runnable() {
					@Override
					public void run() {
						gl_view.queueEvent(new Runnable() {
							@Override
							public void run() {
								// Checked again because close() may have run during the hops.
								if(mMediaPlayer==null)return;

								// The context is lost while paused: the program and texture are rebuilt
								// here, the FBO on the next draw.
								fbo_initialized = false;
								mProgram = createProgram(mVertexShader, mFragmentShader);

								maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
								maTextureHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
								muSTMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");

								int[] textures = new int[1];
								GLES20.glGenTextures(1, textures, 0);

								mTextureID = textures[0];

								GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, mTextureID);
								GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER,
										GL10.GL_NEAREST);
								GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER,
										GL10.GL_LINEAR);

								// The old SurfaceTexture is tied to a texture name from before the
								// pause, so a new one is built on the new texture and handed to
								// the player.
								if (mSurface != null) mSurface.release();
								mSurface = new SurfaceTexture(mTextureID);
								mSurface.setOnFrameAvailableListener(listener);

								Surface surface = new Surface(mSurface);
								mMediaPlayer.setSurface(surface);
								surface.release();
								// Starts again only if onPause found the video playing.
								if (play_on_resume) mMediaPlayer.start();
								Log.d("yoyo", "RESUME CUR THREAD:"+Thread.currentThread());
							}
						});
					}
				});
			}
		});
	}

	@Override
	public void onPause(){
		if (mMediaPlayer != null) {
			// Remembered so onResume does not start a video the game had paused or stopped itself.
			play_on_resume = mMediaPlayer.isPlaying();
			if (play_on_resume) mMediaPlayer.pause();

		}
	}

	public Double open(final String fileName){
		Double res = 0.0;
		// Blocked devices get 0.0 and no player.
		if (can_show()==0.0) return res;


		try {
			// Reads the activity's private mGLView field by reflection; if that fails gl_view
			// keeps its previous value.
			Field f = RunnerActivity.CurrentActivity.getClass().getDeclaredField("mGLView");
			f.setAccessible(true);
			gl_view = (DemoGLSurfaceView) f.get (RunnerActivity.CurrentActivity);
		} catch (Exception e) {

		}
Log.d("yoyo", "OPEN CUR THREAD:"+Thread.currentThread());
		// One video at a time: a second open() before close() returns 0.0 and keeps the current
		// player.
		if (mMediaPlayer != null) return res;
		try {
			mMediaPlayer = new MediaPlayer();
			Log.d("yoyo", "debug url : ");
			Log.d("yoyo", fileName);
			Log.d("yoyo", RunnerJNILib.ms_context.getFilesDir()+"/");
			Log.d("yoyo", RunnerJNILib.ms_context.getFilesDir()+"/"+fileName.replace(RunnerJNILib.ms_context.getFilesDir()+"/", ""));

			String filePath = fileName;
			// Paths under /data are used as given; others are taken relative to the app's files
			// directory, e.g. "intro.mp4" becomes <filesDir>/intro.mp4.
			if (!fileName.startsWith("/data")) {
				filePath = RunnerJNILib.ms_context.getFilesDir()+"/" + fileName;
			}

			mMediaPlayer.setDataSource(filePath);


			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			wIntBuff = IntBuffer.allocate(4);
			// glVertexAttribPointer with client arrays needs direct, native-order buffers.
			// mVertices holds 4 vertices of 9 floats (position 3, colour 4, UV 2), which is 36.
			mTriangleVertices = ByteBuffer.allocateDirect(mTriangleVerticesData.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
			mVertices = ByteBuffer.allocateDirect(36 * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();

			mTriangleVertices.put(mTriangleVerticesData).position(0);
			Matrix.setIdentityM(mSTMatrix, 0);

			// These GL calls need the GL context to be current, so open() has to run on the GL
			// thread.
			mProgram = createProgram(mVertexShader, mFragmentShader);

			// Each failed lookup below returns 0.0.
			if (mProgram == 0) {
				return res;
			}

			maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
			if (maPositionHandle == -1) {
				return res;
			}
			maTextureHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
			if (maTextureHandle == -1) {
				return res;
			}
			muSTMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");
			if (muSTMatrixHandle == -1) {
				return res;
			}

			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);

			mTextureID = textures[0];
			GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, mTextureID);

			GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			GLES20.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);


			// This is called when the SurfaceTexture, connected to MediaPlayer has a new frame.
			mSurface = new SurfaceTexture(mTextureID);
			mSurface.setOnFrameAvailableListener(this);
			Surface surface = new Surface(mSurface);

			mMediaPlayer.setSurface(surface);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnErrorListener(this);

			surface.release();
			// Preparation finishes later in onPrepared, so 1.0 means only that setup started; the
			// game waits for the "ready" event.
			mMediaPlayer.prepareAsync();
			// Clears any frame flag under the same lock onFrameAvailable uses.
			synchronized(this) {
				updateSurface = false;
			}

			res = 1.0;

		} catch (Exception e) {
			Log.e("yoyo", "Unable to create media player");
			Log.e("yoyo", e.toString());
			// Any exception, for example from setDataSource on a missing file, releases the player
			// so a later open() can try again.
			if (mMediaPlayer != null) mMediaPlayer.release();
			mMediaPlayer = null;
		}
		return res;
	}

	/**
	 * start, stop and pause do nothing before open() or after close().
	 */
	public void start(){
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	public void stop(){
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
	}

	public void pause(){
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	/**
	 * Releases the player and what open() and draw_pos made on the GL thread. Resetting
	 * fbo_initialized makes the next draw after a new open() build an FBO at the new video size.
	 */
	public void close(){
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.release();
				mMediaPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mSurface != null) mSurface.release();
			mSurface = null;
			GLES20.glDeleteProgram(mProgram);
			GLES20.glDeleteTextures(1, new int[] {mTextureID}, 0);
			mProgram = 0;
			mTextureID = 0;
		}
		// The framebuffer exists only once draw_pos has run, so it is freed apart from the player,
		// even when no player remains.
		if (fbo_initialized) {
			GLES20.glDeleteFramebuffers(1, new int[] {mFrameBuffer}, 0);
			GLES20.glDeleteTextures(1, new int[] {dTextureID}, 0);
		}
		fbo_initialized = false;
	}

	/**
	 * Returns 0.0 with no player; MediaPlayer itself reports 0 until the video size is known.
	 */
	public Double getWidth(){
		if (mMediaPlayer == null) {
			return 0.0;
		}
		return (double)mMediaPlayer.getVideoWidth();
	}

	public Double getHeight(){
		if (mMediaPlayer == null) {
			return 0.0;
		}
		return (double)mMediaPlayer.getVideoHeight();
	}

	/**
	 * Draws the current frame at (x, y) with size width by height in the game's coordinates, using
	 * the program the game has bound. It must run on the GL thread, after open().
	 */
	public void draw_pos(double x, double y, double width, double height) {
		if (mMediaPlayer==null)return;
		if (!fbo_initialized) {
			initFbo(videoWidth, videoHeight);
			fbo_initialized = true;
		}

		float _x = (float) x;
		float _y = (float) y;
		float _w = (float) width;
		float _h = (float) height;


		// Strip quad, 9 floats per vertex: position (x, y, 0), colour (1, 1, 1, 0.5), UV. E.g.
		// x=10, y=20, w=100, h=50 gives corners (10,20), (110,20), (10,70), (110,70) with UVs
		// (0,0), (1,0), (0,1), (1,1).
		final float[] vtmp = {_x,
				_y,
				0f, 1f, 1f,1f,
				.5f,0f,0f,
				_w+_x,
				_y,
				0f, 1f, 1f,1f,
				.5f,1f,0f,
				_x,
				_h+_y,
				0f, 1f, 1f,1f,
				.5f,0f,1f,
				_w+_x,
				_h+_y,
				0f, 1f, 1f, 1f,
				.5f,1f,1f};

		mVertices.position(0);
		mVertices.put(vtmp).position(0);

		// The game's program is queried so its attribute names can be looked up and it can be
		// rebound after draw_video switches to mProgram.
		GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, wIntBuff);
		cur_shader = wIntBuff.get(0);
		int mPositionHandle = GLES20.glGetAttribLocation(cur_shader, "in_Position");
		int mColorHandle = GLES20.glGetAttribLocation(cur_shader, "in_Colour");
		int mTexHandle = GLES20.glGetAttribLocation(cur_shader, "in_TextureCoord");

		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, wIntBuff);
		gameBuffer = wIntBuff.get(0);

		// Saves the game's viewport (x, y, width, height) into wIntBuff for restoring below.
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, wIntBuff);

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
		// Viewport matches the framebuffer texture, so the full-screen quad fills the whole video
		// image.
		GLES20.glViewport(0, 0, outputWidth, outputHeight);

		draw_video();
		GLES20.glFlush();

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, gameBuffer);
		GLES20.glViewport(wIntBuff.get(0), wIntBuff.get(1), wIntBuff.get(2), wIntBuff.get(3));
		GLES20.glUseProgram(cur_shader);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// The game's shader samples unit 0 as a 2D texture, so the framebuffer's copy, not the
		// external texture, is bound there.
		GLES20.glBindTexture(GL10.GL_TEXTURE_2D, dTextureID);

		mVertices.position(0);
		// Stride is 9 floats, 36 bytes; positions 0, 3 and 7 select position, colour and UV within
		// each vertex.
		GLES20.glVertexAttribPointer(mPositionHandle, 3 , GLES20.GL_FLOAT, false, (3+4+2)*FLOAT_SIZE_BYTES, mVertices);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		mVertices.position(3);
		GLES20.glVertexAttribPointer(mColorHandle, 4 , GLES20.GL_FLOAT, false, (3+4+2)*FLOAT_SIZE_BYTES, mVertices);
		GLES20.glEnableVertexAttribArray(mColorHandle);
		mVertices.position(7);
		GLES20.glVertexAttribPointer(mTexHandle, 2 , GLES20.GL_FLOAT, false, (3+4+2)*FLOAT_SIZE_BYTES, mVertices);
		GLES20.glEnableVertexAttribArray(mTexHandle);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * Latches the newest decoded frame, if one arrived, into the external texture, then draws it
	 * over the whole current viewport; with no new frame the previous frame and matrix are drawn
	 * again.
	 */
	public void draw_video() {
		synchronized(this) {
			if (updateSurface) {
				// The transform matrix belongs to the frame just latched, so it is read straight
				// after updateTexImage.
				mSurface.updateTexImage();
				mSurface.getTransformMatrix(mSTMatrix);
				updateSurface = false;
			}
		}

		GLES20.glUseProgram(mProgram);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, mTextureID);
		mTriangleVertices.position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
		GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false,
				TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mTriangleVertices);
		GLES20.glEnableVertexAttribArray(maPositionHandle);

		mTriangleVertices.position(TRIANGLE_VERTICES_DATA_UV_OFFSET);
		GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false,
				TRIANGLE_VERTICES_DATA_STRIDE_BYTES, mTriangleVertices);
		GLES20.glEnableVertexAttribArray(maTextureHandle);

		GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}


	/**this method will init the framebuffer output and texture*/
	void initFbo(int videoWidth, int videoHeight){
		// Allocates an empty RGB texture of the video size and attaches it as colour attachment 0
		// of a new framebuffer.
		outputWidth=videoWidth;
		outputHeight=videoHeight;

		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		dTextureID = textures[0];
		GLES20.glBindTexture(GL10.GL_TEXTURE_2D,dTextureID);
		GLES20.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB,
				outputWidth, outputHeight, 0, GL10.GL_RGB, GL10.GL_UNSIGNED_BYTE,null
                                );
		GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		//create new framebuffer
		int[] frameBuffers=new int[1];
		GLES20.glGenFramebuffers(1, frameBuffers, 0);
		mFrameBuffer=frameBuffers[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, dTextureID, 0);

		//Unbind the texture
		GLES20.glBindTexture(GL10.GL_TEXTURE_2D, 0);

		//bind default frameBuffer, otherwise it will draw everything on our framebuffer object
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}


	@Override
	public void onPrepared(MediaPlayer mp) {
		// Stores the size for the first draw_pos and tells the game with video_player = "ready".
		videoWidth = mMediaPlayer.getVideoWidth();
		videoHeight = mMediaPlayer.getVideoHeight();
		int dsMap = RunnerJNILib.jCreateDsMapTs(null, null, null);
		RunnerJNILib.DsMapAddStringTs(dsMap, "video_player", "ready");
		RunnerJNILib.CreateAsynEventWithDSMapTs(dsMap, EVENT_OTHER_SOCIAL);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		int dsMap = RunnerJNILib.jCreateDsMapTs(null, null, null);
		RunnerJNILib.DsMapAddStringTs(dsMap, "video_player", "end");
		RunnerJNILib.CreateAsynEventWithDSMapTs(dsMap, EVENT_OTHER_SOCIAL);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		int dsMap = RunnerJNILib.jCreateDsMapTs(null, null, null);
		RunnerJNILib.DsMapAddStringTs(dsMap, "video_player", "error");
		RunnerJNILib.CreateAsynEventWithDSMapTs(dsMap, EVENT_OTHER_SOCIAL);
		// Returning false makes MediaPlayer also call onCompletion, so the game gets "error"
		// followed by "end".
		return false;
	}


	@Override
	synchronized public void onFrameAvailable(SurfaceTexture surface) {

		updateSurface = true;
	}

	/**
	 * Compiles and links the two shaders, logging any compile error with its info log, and returns
	 * the program name from glCreateProgram.
	 */
	private int createProgram(String vertexSource, String fragmentSource) {

		int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
		GLES20.glShaderSource(vertexShader, vertexSource);
		GLES20.glCompileShader(vertexShader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(vertexShader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			Log.v("yoyo", "Could not compile vshader:"+GLES20.glGetShaderInfoLog(vertexShader));
			GLES20.glDeleteShader(vertexShader);
			vertexShader = 0;
		}

		int pixelShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
		GLES20.glShaderSource(pixelShader, fragmentSource);
		GLES20.glCompileShader(pixelShader);
		GLES20.glGetShaderiv(pixelShader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			Log.v("yoyo", "Could not compile fshader:"+GLES20.glGetShaderInfoLog(pixelShader));
			GLES20.glDeleteShader(pixelShader);
			pixelShader = 0;
		}

		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, pixelShader);
		GLES20.glLinkProgram(program);
		// The shaders are freed with the program.
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(pixelShader);

		return program;
	}

}

/*
 * Shows planar YUV frames with OpenGL ES 2.0. update stores the latest frame under the renderer's
 * lock and requests a render. On the GL thread, onDrawFrame copies the three planes into luminance
 * textures, and the fragment shader combines them into RGB on a full-screen quad. Only the newest
 * frame is kept, so frames that arrive faster than draws are skipped. The array is kept by
 * reference, so it must not be refilled while it may still be drawn.
 */
package com.zentalix.yuanjian.family.Utils.gl2;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 视频画面：OpenGL ES 2.0 绘制播放器交来的 YUV420P 帧，无帧时为黑屏。
 */
public class VideoGlSurfaceView extends GLSurfaceView
{
	private final YuvRenderer renderer = new YuvRenderer();

	public VideoGlSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setEGLContextClientVersion(2);
		setRenderer(renderer);
		// Draws only on requestRender, so nothing is redrawn while no frames arrive.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/** 新的一帧（Y 平面 width*height，U、V 各四分之一），在渲染线程画出 */
	public void update(int width, int height, byte[] yuv)
	{
		renderer.setFrame(width, height, yuv);
		requestRender();
	}

	private static class YuvRenderer implements GLSurfaceView.Renderer
	{
		private static final String VS = "attribute vec2 aPos;attribute vec2 aTex;varying vec2 vTex;"
				+ "void main(){gl_Position=vec4(aPos,0.0,1.0);vTex=aTex;}";
		private static final String FS = "precision mediump float;varying vec2 vTex;uniform sampler2D sY,sU,sV;"
				+ "void main(){float y=texture2D(sY,vTex).r;float u=texture2D(sU,vTex).r-0.5;"
				+ "float v=texture2D(sV,vTex).r-0.5;"
				+ "gl_FragColor=vec4(y+1.402*v,y-0.344*u-0.714*v,y+1.772*u,1.0);}";
		private static final String[] SAMPLERS = { "sY", "sU", "sV" };
		/**
		 * Four vertices of x, y, s, t in a direct buffer, as GL requires. The top of the screen
		 * gets t = 0, the frame's first row, so the picture appears upright.
		 */
		private final FloatBuffer quad = (FloatBuffer) ByteBuffer.allocateDirect(16 * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer()
				.put(new float[] { -1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0 }).position(0);
		private final int[] textures = new int[3];
		private int program;
		private byte[] frame;
		private int width, height;

		/**
		 * Synchronized with the copy in onDrawFrame, so width, height and data always belong to
		 * the same frame.
		 */
		synchronized void setFrame(int width, int height, byte[] yuv)
		{
			this.width = width;
			this.height = height;
			this.frame = yuv;
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			// Runs again whenever the GL context is recreated, so the program and textures are
			// rebuilt here.
			program = GLES20.glCreateProgram();
			GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VS));
			GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FS));
			GLES20.glLinkProgram(program);
			GLES20.glGenTextures(3, textures, 0);
			for (int t : textures)
			{
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			}
			// Chroma rows are w/2 bytes, e.g. 175 for a frame 350 pixels wide, which is not a
			// multiple of 4, so rows must be unpacked byte-aligned.
			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h)
		{
			GLES20.glViewport(0, 0, w, h);
		}

		@Override
		public void onDrawFrame(GL10 gl)
		{
			GLES20.glClearColor(0, 0, 0, 1);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			byte[] f;
			int w, h;
			synchronized (this)
			{
				f = frame;
				w = width;
				h = height;
			}
			// Until a complete frame arrives, the screen stays cleared to black.
			if (f == null || w <= 0 || h <= 0 || f.length < w * h * 3 / 2)
				return;
			GLES20.glUseProgram(program);
			// Plane starts for a 640x480 frame: Y at 0, U at 307200 and V at 384000, ending at
			// 460800, which equals w*h*3/2.
			int[] offsets = { 0, w * h, w * h + (w / 2) * (h / 2) };
			for (int i = 0; i < 3; i++)
			{
				int pw = i == 0 ? w : w / 2, ph = i == 0 ? h : h / 2;
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
				// Re-specifying the texture every frame lets the frame size change between frames.
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, pw, ph, 0,
						GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(f, offsets[i], pw * ph).slice());
				// Sampler i reads texture unit i: sY reads unit 0, sU unit 1 and sV unit 2.
				GLES20.glUniform1i(GLES20.glGetUniformLocation(program, SAMPLERS[i]), i);
			}
			int pos = GLES20.glGetAttribLocation(program, "aPos"), tex = GLES20.glGetAttribLocation(program, "aTex");
			quad.position(0);
			// A stride of 16 bytes spans one vertex. The position starts at float 0 and the
			// texture coordinate at float 2.
			GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
			GLES20.glEnableVertexAttribArray(pos);
			quad.position(2);
			GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, quad);
			GLES20.glEnableVertexAttribArray(tex);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}

		private static int shader(int type, String source)
		{
			int s = GLES20.glCreateShader(type);
			GLES20.glShaderSource(s, source);
			GLES20.glCompileShader(s);
			return s;
		}
	}
}

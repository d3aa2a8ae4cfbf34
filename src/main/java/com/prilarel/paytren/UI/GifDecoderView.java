/*
 * Plays an animated GIF inside an ImageView by decoding it with GifDecoder and stepping through
 * its frames on a background thread. The thread stores each frame in currentFrame and posts
 * frameUpdater to the handler, so setImageBitmap runs on the thread that created the view. The
 * volatile running flag, cleared in onDetachedFromWindow, stops playback.
 */
package com.prilarel.paytren.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prilarel.paytren.Utility.GifDecoder;
import com.prilarel.paytren.model.TextUnscrambler;

import java.io.IOException;
import java.io.InputStream;

public class GifDecoderView  extends ImageView {

  private volatile boolean running = false;
  private GifDecoder decoder;
  /**
   * A Handler made during construction is bound to the constructing thread's looper, normally the
   * UI thread, which is where frameUpdater must run.
   */
  final Handler handler = new Handler();
  private Bitmap currentFrame;
  final Runnable frameUpdater = new Runnable() {
    @Override
    public void run() {
      if(currentFrame != null && !currentFrame.isRecycled()) {
        GifDecoderView.this.setImageBitmap(currentFrame);
      }
    }
  };

  /**
   * Méthode de décodage du GIF par défaut
   */
  public GifDecoderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    InputStream is = null;
    try {
      is = context.getAssets().open(TextUnscrambler.decode(""));
    } catch (IOException e) {
      e.printStackTrace();
    }

    startDecoding(is);
  }

  /**
   * Méthode générique de décodage d'un InputStream GIF
   */
  public GifDecoderView(Context context, InputStream inputStream) {
    super(context);
    startDecoding(inputStream);
  }

  public void startDecoding(InputStream is) {
    decoder = new GifDecoder();
    decoder.read(is);
    running = true;

    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {
        // A loop count of 0 never increments repetitionCounter, so playback repeats until running
        // is cleared. With a loop count of 2, the counter reaches 3 after the third pass and
        // stops, giving three passes.
        final int n = decoder.getFrameCount();
        final int ntimes = decoder.getLoopCount();
        int repetitionCounter = 0;
        do {
          for (int i = 0; i < n; i++) {
            currentFrame = decoder.getFrame(i);
            int t = decoder.getDelay(i);
            handler.post(frameUpdater);
            try {
              // Each frame stays on screen for its own delay; an interrupt is printed and playback
              // simply moves to the next frame.
              Thread.sleep(t);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
          if (ntimes != 0) {
            repetitionCounter++;
          }
        } while (running && repetitionCounter <= ntimes);
      }
    });
    t.start();
  }

  @Override
  protected void onDetachedFromWindow() {
    // The while condition reads running only after a full pass, so the thread finishes the current
    // pass before it ends.
    running = false;
    super.onDetachedFromWindow();
  }
}

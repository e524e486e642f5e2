/*
 * Drives a play/pause button, a year label and a seek bar that step through a list of TimeObject
 * years, and reports each change of the current year to a TimeChangeInterface listener.
 * setTimeConfig must run before the other methods, since it builds the year list and current year
 * that every update reads. The seek bar has ten steps per year. A user drag snaps to the nearest
 * year, while playback posts this view as a Runnable on a Handler once a second until the last
 * year. updateUI re-syncs visibility, button icon, label and slider from mRunning, mTimesList and
 * mCurrent.
 */
package com.almeza.common.map;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almeza.edstats.R;

import java.util.List;

public class TimeControlView extends LinearLayout implements
    MapTimeCurrentInterface, SeekBar.OnSeekBarChangeListener, View.OnClickListener,
    Runnable {

  public interface TimeChangeInterface {
    void onTimeChange(TimeObject time);
  }

  public interface TimeConfigInterface {
    int getStartYear();

    int getEndYear();

    int getCurrentYear();
  }

  private boolean mRunning = false;
  private ImageButton mViewPlay;
  private TimeChangeInterface mMapTimeChangeListener;
  private TextView mViewYearText;
  private SeekBar mViewSeekBar;
  private List<TimeObject> mTimesList;

  private Activity mActivity;

  private Handler mHandler = new Handler();
  private TimeObject mCurrent;
  private static final short SLIDER_ANIMATION_INTERVAL = 1000;// ms
  private boolean mMoveToLastYear;
  private static final int INTERVAL_FACTOR = 10;// seek bar steps per year

  public TimeControlView(Context context) {
    this(context, null);
  }

  public TimeControlView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
    this.setBackgroundResource(R.drawable.progress_back_new);

    inflate(context, R.layout.view_time_control, this);

    // Edit-mode previews stop after inflation, before the Activity cast and the listener wiring
    // below.
    if (isInEditMode())
      return;

    // The context must be an Activity, because later updates call runOnUiThread on it; any other
    // context fails this cast.
    mActivity = (Activity) context;
    mViewSeekBar = (SeekBar) findViewById(R.id.seek_bar);
    mViewYearText = (TextView) findViewById(R.id.currentYear);
    mViewPlay = (ImageButton) findViewById(R.id.buttonPlay);

    mViewSeekBar.setOnSeekBarChangeListener(this);
    mViewPlay.setOnClickListener(this);
  }

  public void setTimeConfig(TimeConfigInterface timeConfig) {
    mTimesList = TimeObject.genRange(timeConfig.getStartYear(),
        timeConfig.getEndYear());
    // Remembered so setNewTimeRange can move to the last year rather than the first when the
    // current year is not in a new range.
    mMoveToLastYear = timeConfig.getEndYear() == timeConfig.getCurrentYear();

    TimeObject current = TimeObject.getForYear(timeConfig.getCurrentYear());

    // indexOf matches by year through TimeObject.equals. A current year outside the range falls
    // back to the first year, so range 2000 to 2010 with current 1995 starts at 2000. The range
    // must be non-empty, with start no greater than end, or get(0) throws.
    if (mTimesList.indexOf(current) == -1) {
      current = mTimesList.get(0);
    }
    mCurrent = current;

    // Five years give a max of (5 - 1) * 10 = 40, so year index i sits at progress i * 10.
    this.mViewSeekBar.setMax((mTimesList.size() - 1) * INTERVAL_FACTOR);
    this.mViewSeekBar.setProgress(0);

    updateUI();
  }

  public void setTimeListener(TimeChangeInterface mapTimeChangeListener) {
    this.mMapTimeChangeListener = mapTimeChangeListener;
    // A listener set after the config receives the current year at once.
    if (this.mMapTimeChangeListener != null && mCurrent != null) {
      this.mMapTimeChangeListener.onTimeChange(mCurrent);
    }

  }

  public void updateUI() {
    showOrHideControls();
    updatePlayButton();
    updateCurrentYearText();
    updateSlider();
  }

  private void showOrHideControls() {
    // Visibility changes are posted to the UI thread. With fewer than two years there is nothing
    // to scrub or play, so both controls are hidden.
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {

        if (mTimesList.size() < 2) {
          mViewPlay.setVisibility(View.INVISIBLE);
          mViewSeekBar.setVisibility(View.INVISIBLE);
        } else {
          if (mViewPlay.getVisibility() == View.INVISIBLE) {
            mViewPlay.setVisibility(View.VISIBLE);
          }
          if (mViewSeekBar.getVisibility() == View.INVISIBLE) {
            mViewSeekBar.setVisibility(View.VISIBLE);
          }
        }

      }
    });
  }

  public void updatePlayButton() {
    mViewPlay.setImageResource(mRunning ? R.drawable.vector_pause
        : R.drawable.vector_play);
  }

  private void updateCurrentYearText() {
    final String txt = mCurrent.toUserFriendlyString();
    mActivity.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        mViewYearText.setText(txt);
      }
    });

  }

  private void updateSlider() {
    int index = mTimesList.indexOf(mCurrent);
                mViewSeekBar.setProgress(index * INTERVAL_FACTOR);
  }

  public void stopTime() {
    mRunning = false;
    updatePlayButton();
  }

  public boolean isRunning() {
    return mRunning;
  }

  @Override
  public TimeObject getCurrent() {
    return this.mCurrent;
  }

  private void setNewProgressFromUser(int progress) {
    // Adding 0.5 before truncating rounds to the nearest year: progress 24 gives 2.9, which is
    // index 2, and progress 25 gives 3.0, which is index 3.
    int newPos = (int) ((progress / (float) INTERVAL_FACTOR) + 0.5);
    newPos = Math.min(newPos, mTimesList.size() - 1);
    // Any user drag stops playback.
    mRunning = false;
    TimeObject time = mTimesList.get(newPos);
    if (time != mCurrent) {
      setCurrentAndSave(time);
    }
    updateUI();
  }

  private void setCurrentAndSave(TimeObject newTime) {
    mCurrent = newTime;
    if (mMapTimeChangeListener != null) {
      mMapTimeChangeListener.onTimeChange(mCurrent);
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (fromUser) {
      setNewProgressFromUser(progress);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    updateCurrentYearText();
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // Releasing the thumb applies the final position again, and updateUI snaps the slider onto the
    // chosen year.
    setNewProgressFromUser(seekBar.getProgress());
  }

  private boolean isLast() {
    return mTimesList.indexOf(mCurrent) == mTimesList.size() - 1;
  }

  private void startTime() {
    // Pressing play on the last year restarts from the first year, as long as there is more than
    // one year.
    if (mTimesList.size() > 1 && isLast()) {
      setCurrentAndSave(mTimesList.get(0));
    }

    if (mTimesList.size() > 0) {
      mRunning = true;
      scheduleNewStep();
    } else {
      stopTime();
    }
    updateUI();

  }

  private void scheduleNewStep() {
    if (mRunning) {
      // A step still queued from before a pause or a drag is dropped, so one chain runs.
      mHandler.removeCallbacks(this);
      mHandler.postDelayed(this, SLIDER_ANIMATION_INTERVAL);
    }
  }

  @Override
  public void run() {
    if (mRunning) {
      // Each tick advances one year and queues the next tick. Reaching the end stops playback and
      // restores the play icon.
      int index = mTimesList.indexOf(mCurrent);
      index++;

      if (index < mTimesList.size()) {
        setCurrentAndSave(mTimesList.get(index));
        scheduleNewStep();
      } else {
        stopTime();
      }

    }
    // This runs even after a stop, so the button, label and slider show the final state.
    updateUI();
  }

  public void setNewTimeRange(List<TimeObject> times) {
    mTimesList = times;

    // The new list must be non-empty. If the current year is not in it, the current year moves to
    // the last year when the configured current year was the end year, and otherwise to the first
    // year, and the listener is told.
    if (mTimesList.indexOf(mCurrent) == -1) {
      setCurrentAndSave(mTimesList.get(mMoveToLastYear ? mTimesList.size() - 1
          : 0));
    }

    // Only the max changes here; updateUI then moves the thumb to the current year's index.
    this.mViewSeekBar.setMax((mTimesList.size() - 1) * INTERVAL_FACTOR);
    updateUI();

  }

  @Override
  public void onClick(View v) {
    if (mRunning) {
      stopTime();
    } else {
      startTime();
    }

  }
}

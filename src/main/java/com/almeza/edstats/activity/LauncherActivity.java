/*
 * Shows a scaled logo over a full-screen background while the application initializes, then acts
 * on the init result. onCreate registers this activity as the init listener and onDestroy clears
 * it, so onEndInit is where control leaves this screen. A clean result opens the main screen at
 * once, and a database update shows a notice first. Copy errors and other init errors show a
 * message and then end the process.
 */
package com.almeza.edstats.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.almeza.common.WorldbankApplication;
import com.almeza.edstats.App;
import com.almeza.edstats.R;
import com.almeza.edstats.utils.ScalingUtilities;
import com.almeza.edstats.utils.ScreenUtils;

/**
 * Launcher activity that shows the scaled logo while the application initializes
 */
public class LauncherActivity extends Activity implements WorldbankApplication.InitListener
{
	
	/**
	 * Shared by the direct start and the update notice, so both paths open the main screen the
	 * same way.
	 */
	private Runnable mainActivityRunnable = new Runnable()
	{
		
		@Override
		public void run()
		{
			startActivity(new Intent(LauncherActivity.this, MainActivity.class));
		}
	};
	
	/**
	 * Used after fatal init errors; it ends the whole process, not only this activity.
	 */
	private Runnable exitRunnable = new Runnable()
	{
		
		@Override
		public void run()
		{
			System.exit(0);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		
		WorldbankApplication.setInitListener(this);
		
		ImageView logo = (ImageView)findViewById(R.id.launcher_logo);
		logo.setImageBitmap(createScaledLauncherLogo());
		
		DisplayMetrics display = getResources().getDisplayMetrics();
		View background = findViewById(R.id.launcher);
		ScreenUtils.setBackground(background, new BitmapDrawable(getResources(), ScalingUtilities.createScaledBitmap(getResources(), ContextCompat.getColor(this, R.color.top_toolbar_background_color), R.drawable.launcher_glode_logo, display.widthPixels, display.heightPixels, ScalingUtilities.ScalingLogic.CROP)));
		
	}
	
	private Bitmap createScaledLauncherLogo()
	{
		Bitmap src = BitmapFactory.decodeResource(this.getResources(), R.drawable.launcher_logo);
		try
		{
			
			// Width is a fraction of the shorter screen side, so the logo fits in either
			// orientation, and height keeps the source aspect ratio. Example: a 1080x1920 display
			// with rate 0.5 gives 540, and a 400x200 source then gives 200*(540/400)=270; the int
			// casts truncate.
			float destinationWidth = (float)(Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels)) * getFloat(R.dimen.launcher_logo_rate);
			float destinationHeight = ((float)src.getHeight()) * (destinationWidth / ((float)src.getWidth()));
			
			return Bitmap.createScaledBitmap(src, (int)destinationWidth, (int)destinationHeight, false);
		}
		finally
		{
			// Runs after the return expression, so the scaled copy already exists when the decoded
			// source is released.
			src.recycle();
		}
		
	}
	
	/**
	 * Reads the raw float stored in a resource, resolving references, so the rate is used as a
	 * plain multiplier.
	 */
	private float getFloat(int res)
	{
		TypedValue outValue = new TypedValue();
		getResources().getValue(res, outValue, true);
		return outValue.getFloat();
	}
	
	@Override
	protected void onDestroy()
	{
		// Passes null to App.setInitListener before destruction, pairing with the registration
		// made in onCreate.
		App.setInitListener(null);
		super.onDestroy();
	}
	
	@Override
	public void onEndInit(WorldbankApplication.InitStatus initStatus)
	{
		switch (initStatus)
		{
			case FINISHED_OK:
				mainActivityRunnable.run();
				break;
			case FINISHED_WITH_DB_UPDATE:
				constructDialog(R.string.new_version_dialog, mainActivityRunnable);
				break;
			case ERROR_COPY_DB:
				constructDialog(R.string.is_full_wrong_copy_dialog_text, exitRunnable);
				break;
			case WAS_ERROR:
				constructDialog(R.string.error_in_init, exitRunnable);
				break;
			// Any other status leaves the launcher showing.
			default:
		}
		
	}
	
	private void constructDialog(int msgID, final Runnable runnable)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msgID);
		
		// Not cancelable, so the only way out is OK, which runs the given runnable.
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			
			public void onClick(DialogInterface dialog, int id)
			{
				runnable.run();
			}
		});
		
		builder.create().show();
		
	}
}

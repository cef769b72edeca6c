/*
 * Shows a full-screen prize dialog that names the found item, loads its image, plays a short sound
 * and runs several endless decorative animations. onCreate binds the views and starts three
 * looping effects: a background that alternately squashes horizontally and vertically, two images
 * that keep rotating opposite ways in 30-degree steps of random length, and a tinted image that
 * grows and fades, then restarts. A background thread then posts four messages one second apart to
 * the handler, which starts groups of images sliding outward by fractions of the padded screen
 * size. The sound player is created in onCreate or onStart, played in show and released in onStop.
 */
package com.nornetra.ejy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.widget.RoundImageView;

import java.util.Random;

/**
 * Needs an Activity rather than a plain Context because show reads the activity's WindowManager to
 * size the window.
 */
public class PrizeDialog extends Dialog {

	private Activity mContext;
	
	/**
	 * Display width plus 25 pixels, set once in the constructor; the handler halves, thirds or
	 * sixths it to get slide distances in pixels.
	 */
	private int sCREEN_WIDTH;
	
	/**
	 * Display height plus 25 pixels, used the same way as the width for vertical slide distances.
	 */
	private int sCREEN_HEIGHT;
	
	private RoundImageView img;
	private RelativeLayout layoutBg;
	private ImageView image2,image3,image4;
	private TextView tvMsg;
	private String mMsg,mPath;
	private int mColor;
	private ScaleAnimation animation1,animation2;
	private RotateAnimation animation3,animation4;
	private MediaPlayer mediaPlayer;
	/**
	 * Durations in ms of the current rotation cycles of image2 and image3; each rotation start
	 * redraws them, so a new value applies to the next cycle.
	 */
	private int counTime1 = 4200, counTime2 = 4200;
	/**
	 * Start angles of the next rotation cycle; each start shifts them by 30 degrees, so every
	 * cycle continues where the last one stopped.
	 */
	private float fromDegrees1 = 0, fromDegrees2 = 0;

	public PrizeDialog(Activity context,int theme,String msg, String path,int color) {
		super(context, theme);
		this.mContext = context;
		this.mMsg = msg;
		this.mPath = path;
		this.mColor = color;
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);  
        DisplayMetrics metric = new DisplayMetrics();  
        wm.getDefaultDisplay().getMetrics(metric);
        // For a 1080 x 1920 display this gives 1105 x 1945, so a slide to -sCREEN_WIDTH / 2 moves
        // by -552 pixels, since integer division truncates toward zero.
        sCREEN_WIDTH = metric.widthPixels+25;     // 屏幕宽度（像素）  
        sCREEN_HEIGHT = metric.heightPixels+25;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.layout_show_prize_dialog);
		
		// MediaPlayer.create returns null when the resource cannot be prepared, which is why every
		// later use checks for null.
		mediaPlayer = MediaPlayer.create(mContext, R.raw.tips);
		
		layoutBg = (RelativeLayout) findViewById(R.id.layout_bg_prize);
		image2 = (ImageView) findViewById(R.id.main_img2);
		image3 = (ImageView) findViewById(R.id.main_img3);
		image4 = (ImageView) findViewById(R.id.img_anim_bg);
		
		tvMsg = (TextView) findViewById(R.id.tv_messege);
		img = (RoundImageView) findViewById(R.id.img_shadow);
		
		tvMsg.setText(mMsg + "  已被您找到");
		ImageLoaderUtils.getInstance().loadShopImage(img, mPath);
		
		// The layout must give img_anim_bg a GradientDrawable background, otherwise this cast
		// throws; the color passed to the constructor tints it.
		GradientDrawable myGrad = (GradientDrawable) image4.getBackground();
		myGrad.setColor(mColor);
		
		// animation1 goes from 96% width and full height to full width and 96% height around the
		// center, animation2 is its reverse, and each one's end listener starts the other, so
		// layoutBg pulses every 1200 ms while shown.
		animation1 = new ScaleAnimation(0.96f,1,1,0.96f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animation1.setDuration(1200);
		animation2 = new ScaleAnimation(1,0.96f,0.96f,1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animation2.setDuration(1200);
		
		// image2 turns counter-clockwise and image3 clockwise, 30 degrees per cycle around their
		// centers.
		animation3 = new RotateAnimation(fromDegrees1, fromDegrees1 - 30, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation3.setDuration(counTime1);
		animation4 = new RotateAnimation(fromDegrees2, fromDegrees2 + 30, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation4.setDuration(counTime2);
		
		animation1.setFillAfter(true);
		animation2.setFillAfter(true);
		animation3.setFillAfter(true);
		
		animation1.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				layoutBg.startAnimation(animation2);
			}
		});
		
		animation2.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				layoutBg.startAnimation(animation1);
				
			}
		});
		
		
        animation3.setAnimationListener(new AnimationListener(){   
        	
			@Override  
            public void onAnimationEnd(Animation arg0) {
        		// Builds a fresh animation from the updated fromDegrees1 and the counTime1 drawn
        		// at the previous start, reusing this listener so the chain never ends.
        		animation3 = new RotateAnimation(fromDegrees1, fromDegrees1 - 30, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				animation3.setDuration(counTime1);
				animation3.setAnimationListener(this);
                image2.startAnimation(animation3);
            }   
  
            @Override  
            public void onAnimationRepeat(Animation arg0) {   
                
            }   
  
            @Override  
            public void onAnimationStart(Animation arg0) {
            	// nextInt(10) gives 0..9, so counTime1 ranges from 4000 to 4900 ms; with
            	// fromDegrees1 at 0 this start sets it to -30, and the next cycle rotates from -30
            	// to -60.
            	Random ra = new Random();
				int cou = ra.nextInt(10) * 100;
				counTime1 = 4000 + cou;
				fromDegrees1 = fromDegrees1 - 30;
            }   
        });
        
        animation4.setAnimationListener(new AnimationListener(){   
        	
			@Override  
            public void onAnimationEnd(Animation arg0) {
        		animation4 = new RotateAnimation(fromDegrees2, fromDegrees2 + 30, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				animation4.setDuration(counTime2);
				animation4.setAnimationListener(this);
                image3.startAnimation(animation4);
            }   
  
            @Override  
            public void onAnimationRepeat(Animation arg0) {   
                
            }   
  
            @Override  
            public void onAnimationStart(Animation arg0) {
            	Random ra = new Random();
				// nextInt(8) gives 0..7, so counTime2 ranges from 4000 to 4700 ms; fromDegrees2
				// grows by 30 at each start, so cycles go 0 to 30, 30 to 60, and so on.
				int cou = ra.nextInt(8) * 100;
				counTime2 = 4000 + cou;
				fromDegrees2 = fromDegrees2 + 30;
            }   
        });
        
        // Scales the tinted image to 125% while fading it out.
        setAnimation(1.25f);
		layoutBg.startAnimation(animation1);
		image2.startAnimation(animation3);
		image3.startAnimation(animation4);
		
		// Posts the four handler messages one second apart so the slide groups start staggered; an
		// interrupt during a sleep stops the later messages.
		new Thread(new Runnable() {
            public void run() {
                try {
                	handler.sendMessage(handler.obtainMessage(0));
					Thread.sleep(1000);
					handler.sendMessage(handler.obtainMessage(17));
					Thread.sleep(1000);
					handler.sendMessage(handler.obtainMessage(34));
					Thread.sleep(1000);
					handler.sendMessage(handler.obtainMessage(51));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

            }
        }).start();
		
		// Only this button closes the dialog here; dismiss leads to onStop, which releases the
		// player.
		findViewById(R.id.btn_ok).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}
	
	/**
	 * 背景放大并淡出，结束后重复播放
	 */
	private void setAnimation(float animation_size) {

		// Passing true shares the AccelerateInterpolator set below between the scale and the fade.
		AnimationSet animationSet = new AnimationSet(true);

		// 设置第一行动画
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, animation_size, 1.0f,
				animation_size, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(3000);
		animationSet.addAnimation(scaleAnimation);

		// 设置第二行动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(3000);
		animationSet.addAnimation(alphaAnimation);

		// 执行动画
		animationSet.setFillAfter(true);
		animationSet.setInterpolator(new AccelerateInterpolator());
		animationSet.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// Restarting the same set from its own end listener loops it indefinitely, and
			// fillAfter holds the enlarged, invisible final frame until the restart.
			@Override
			public void onAnimationEnd(Animation animation) {
				image4.startAnimation(animation);
			}
		});
		image4.startAnimation(animationSet);
	}
	
	/**
	 * Slides a view from its layout position by toX and toY pixels with an overshoot and restarts
	 * it from its end listener; fillAfter false returns the view to its place after each run.
	 */
	public void slideview(final View view, final int counTime, final float toX,
			final float toY) {
		TranslateAnimation tAnimation = new TranslateAnimation(0, toX, 0, toY);
		tAnimation.setInterpolator(new OvershootInterpolator());
		tAnimation.setDuration(counTime);
		tAnimation.setFillAfter(false);
		tAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Runs at every start, including the first, so the duration drawn here replaces
				// counTime: nextInt(8) * 500 gives 4000 to 7500 ms, for example 3 yields 5500 ms.
				Random ra = new Random();
				int cou = ra.nextInt(8) * 500;
				int counTime = 4000 + cou;
				animation.setDuration(counTime); // 动画时间
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.startAnimation(animation);
			}
		});
		view.startAnimation(tAnimation);
	}
	
	/**
	 * As a field initializer this Handler binds to the looper of the thread that constructs the
	 * dialog; each case starts one group of slides, where negative offsets move left or up.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				slideview((ImageView) findViewById(R.id.imageView1), 6000, -sCREEN_WIDTH / 2, -sCREEN_HEIGHT / 2);
				slideview((ImageView) findViewById(R.id.imageView5), 5600, sCREEN_WIDTH / 2, -sCREEN_HEIGHT / 6);
				slideview((ImageView) findViewById(R.id.imageView9), 6500, 0, sCREEN_HEIGHT / 2);
				slideview((ImageView) findViewById(R.id.imageView11), 7500, -sCREEN_WIDTH / 2, sCREEN_HEIGHT/4);
				break;
			case 17:
				slideview((ImageView) findViewById(R.id.imageView4), 8500,sCREEN_WIDTH / 2, -sCREEN_HEIGHT / 3);
				slideview((ImageView) findViewById(R.id.imageView6), 4200,sCREEN_WIDTH / 2, 0);
				slideview((ImageView) findViewById(R.id.imageView10), 7000, -sCREEN_WIDTH / 3, sCREEN_HEIGHT / 2);
				break;
			case 34:
				slideview((ImageView) findViewById(R.id.imageView2), 9500,-sCREEN_WIDTH / 6, -sCREEN_HEIGHT / 2);
				slideview((ImageView) findViewById(R.id.imageView8), 10000,sCREEN_WIDTH / 3, sCREEN_HEIGHT / 2);
				slideview((ImageView) findViewById(R.id.imageView12), 5000,-sCREEN_WIDTH / 2, sCREEN_HEIGHT / 6);
				break;
			case 51:
				slideview((ImageView) findViewById(R.id.imageView3), 9000,sCREEN_WIDTH / 6, -sCREEN_HEIGHT / 2);
				slideview((ImageView) findViewById(R.id.imageView7), 7000,sCREEN_WIDTH / 2, sCREEN_HEIGHT / 4);
				slideview((ImageView) findViewById(R.id.imageView13), 6500,-sCREEN_WIDTH / 2, -sCREEN_HEIGHT / 6);
				break;
			}
			super.dispatchMessage(msg);
		};
	};

	@Override
	protected void onStart() {
		super.onStart();
		// After an onStop release the player is null, so a repeated show gets a new one here
		// before show starts playback.
		if (mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(mContext, R.raw.tips);
		}
	}
	
	@Override
	protected void onStop() {
		// The player is released and nulled here; onStart creates it again for a later show().
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onStop();
	}

	/**
	 * super.show() must run first because it triggers onCreate and onStart, which make the player
	 * exist before it is started.
	 */
	@Override
	public void show() {
		super.show();
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
		// Sizes the window to the full display, which relies on mContext being an Activity.
		WindowManager m = mContext.getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		p.width = d.getWidth();    //宽度设置为屏幕宽度
		p.height = d.getHeight();    //高度设置为屏幕高度
		
		getWindow().setAttributes(p);     //设置生效
	}
	
}

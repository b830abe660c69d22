package com.galsaren.saladrecipes.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * Builds a looping zoom, fade and pan for one ImageView and bitmap. The class extends Animation,
 * but what runs is the AnimationSet that startAnimation sets on the view.
 */
public class ImageAnimation extends Animation {

    private Context context;
    private Bitmap bitmap;
    int screenWidth;
    private ImageView imageView;
    /**
     * Set this through setViewHeight before startAnimation. Left at 0, the height scale is just 1.
     */
    private int viewHeight;
    Animation zoomAnimation;
    AnimationSet animationSet;
    Animation fadeAnimation;
    int counter = 0;
    boolean running = false;

    // region [CONSTRUCTOR]

    public ImageAnimation(Context context, ImageView imageView, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.imageView = imageView;
        this.context = context;
    }

    private Animation createLeftSlide(float screenWidth) {
        // Horizontal slides take 10 s each way and vertical ones 8 s, so the two pans drift out of
        // step.
        Animation slide = new TranslateAnimation(0.0f, -screenWidth, 0.0f, 0.0f);
        slide.setDuration(10000);
        return slide;
    }

    private Animation createRightSlide(float screenWidth) {
        Animation slide = new TranslateAnimation(0.0f, screenWidth, 0.0f, 0.0f);
        slide.setDuration(10000);
        return slide;
    }

    private Animation createUpSlide(float screenHeight) {
        Animation slide = new TranslateAnimation(0.0f, 0.0f, 0.0f, -screenHeight);
        slide.setDuration(8000);
        return slide;
    }

    private Animation createDownSlide(float screenHeight) {
        Animation slide = new TranslateAnimation(0.0f, 0.0f, 0.0f, screenHeight);
        slide.setDuration(8000);
        return slide;
    }

    // endregion

    // region [METHODS]

    /**
     * Builds the zoom, fade and pan animations and sets them on the image view.
     */
    public void startAnimation() {
        // A zero width or height gives an infinite scale, since float division doesn't throw.
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Log.i("ImageAnimation", "bitmapHeight: " + bitmapHeight + ", bitmapWidth: " + bitmapWidth);

        // Get screen width
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        Log.i("ImageAnimation", "ivHeight: " + viewHeight + ", ivWidth: " + screenWidth );

        // Scale allows the image to enlarge the bitmap to size needed for pan slides,
        // 1 as some bitmaps are too small to pan over the screen without a scale increase
        float scaleWidth = ((float)screenWidth / (float)bitmapWidth) + 1;
        // Example: a 1080 px screen and a 540 px wide bitmap give 1080/540 + 1 = 3; a 600 px view
        // and a 400 px high bitmap give 1.5 + 1 = 2.5.
        float scaleHeight = ((float)viewHeight / (float)bitmapHeight) + 1;
        Log.i("ImageAnimation", "scaleWidth: " + scaleWidth + ", scaleHeight: " + scaleHeight );

        // Choose bigger scale for enough for panning
        float scale = 0.0f;
        // The larger factor wins, 3 in the example, so the bitmap covers the view in both
        // directions.
        if(scaleHeight < scaleWidth) {
            scale = scaleWidth;
        } else {
            scale = scaleHeight;
        }

        // horizontalDistanceToPan is the number of pixels to pan across, after the bitmap has been increased in size based on scale
        // verticalDistanceToPan is the number of pixels to pan up or down, same way
        float horizontalDistanceToPan = (screenWidth - (bitmapWidth * (scale)));
        float verticalDistanceToPan = (viewHeight -(bitmapHeight * (scale)));

        // After scaling, ensure x and y pan value is positive
        if(horizontalDistanceToPan < 0) {
            horizontalDistanceToPan = horizontalDistanceToPan * -1;
        }

        if(verticalDistanceToPan < 0) {
            verticalDistanceToPan = verticalDistanceToPan * -1;
        }

        // Begin animation, Initial zoom upto set size with scale value, using 1L duration
        animationSet = new AnimationSet(true);
        // This jumps from the bitmap's own size to the chosen scale in 1 ms, before the slow zoom
        // and the pans. AnimationSet(true) makes its children share the set's interpolator.
        Animation initialScale = new ScaleAnimation(1.0f, scale, 1.0f, scale);

        initialScale.setDuration(1L);
        // MATRIX stops the view from fitting the bitmap itself and leaves the sizing to the scale
        // animation.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        // 1.2f is ever so slight pan, enough for scrolling, not to much cutting of image edged
        zoomAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f);

        // Zoom over 15,000 ms (15 seconds)
        zoomAnimation.setDuration(15000);
        // With REVERSE the zoom goes from 1.0 to 1.2 in 15 s, then back in another 15 s, without
        // end.
        zoomAnimation.setRepeatCount(Animation.INFINITE);
        zoomAnimation.setRepeatMode(Animation.REVERSE);

        // Add the slow zoom once the initial scale has ended
        initialScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationSet.addAnimation(zoomAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        animationSet.addAnimation(initialScale);

        // Fade in animation for image
        fadeAnimation = new AlphaAnimation(0f, 1f);
        fadeAnimation.setDuration(400);

        // The fade starts 1 ms in, right as the 1 ms scale jump finishes.
        fadeAnimation.setStartOffset(1);

        animationSet.addAnimation(fadeAnimation);

        // Slide to the left, reverse to the right
        Animation slideLeft = createLeftSlide(horizontalDistanceToPan);
        Animation slideRight = createRightSlide(horizontalDistanceToPan);
        slideLeft.setRepeatCount(Animation.INFINITE); // Important to get smooth backward animations for left to right and right to left animations.
        slideLeft.setRepeatMode(Animation.REVERSE);

        // Start right slide only after the left slide
        slideLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationSet.addAnimation(slideRight);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        animationSet.addAnimation(slideLeft);

        // The vertical pan covers verticalDistanceToPan, which is 600 px in the example above.
        Animation slideUp = createUpSlide(verticalDistanceToPan);
        Animation slideDown = createDownSlide(verticalDistanceToPan);
        slideUp.setRepeatCount(Animation.INFINITE); // Important to get smooth backward animations for left to right and right to left animations.
        slideUp.setRepeatMode(Animation.REVERSE);

        // Start down slide only after the up slide
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationSet.addAnimation(slideDown);

            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        animationSet.addAnimation(slideUp);

        // setAnimation lets the set start on the view's next draw instead of forcing an immediate
        // start.
        imageView.setAnimation(animationSet);
        // Keeps the last transform on the view after the set ends, instead of snapping back to the
        // unscaled bitmap.
        animationSet.setFillAfter(true);
    }

    // endregion

    // region [SETTERS]

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    // endregion
}

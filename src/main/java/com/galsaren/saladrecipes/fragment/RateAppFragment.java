/*
 * Collects an app rating from a RatingBar and sends the user either to the store listing or to an
 * email composer. The rating listener updates a label through showRatingLabel, stores the rounded
 * value in starCount and animates the feedback field open or shut. The submit button reads
 * starCount: above 3 calls rateOnPlayStore, otherwise sendFeedbackEmail with the star count and
 * typed text. The like and dislike layouts are shortcuts to the store and to a plain email.
 * expandView and collapseView are static helpers that animate a view's height.
 */
package com.galsaren.saladrecipes.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.galsaren.saladrecipes.R;

public class RateAppFragment extends Fragment {

    private RatingBar ratingBar;
    LinearLayout likeLayout;
    LinearLayout dislikeLayout;
    private Button submitButton;
    private EditText feedbackInput;
    /**
     * Starts at 4, so pressing submit before touching the stars takes the store path.
     */
    private int starCount = 4;
    private TextSwitcher ratingText;


    public RateAppFragment() {
        // Required empty public constructor
    }

    // ---- STATIC MEMBERS ---- //

    public static void showRatingLabel(float rating, TextSwitcher tv) {

        // The rating is rounded first, so 3.5 shows "Good!". A rounded value of 0 matches no case
        // and leaves the label as it was.
        switch (Math.round(rating)) {
            case 1:
                tv.setText("Very Disatisfied!");
                break;
            case 2:
                tv.setText("Disatisfied!");
                break;
            case 3:
                tv.setText("Fair!");
                break;
            case 4:
                tv.setText("Good!");
                break;
            case 5:
                tv.setText("Excellent!");
                break;

        }

    }

    /**
     * Measures the view at its parent's exact width to learn the natural height, then grows the
     * view from 1 pixel to that height in proportion to animation time.
     */
    public static void expandView(final View v) {
        // The parent's width exactly, and the height that the content wants.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height follows elapsed fraction: with targetHeight 200, a time of 0.5 gives 100.
                // At time 1 it switches to WRAP_CONTENT, so later content changes still resize the
                // view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion takes 3 ms per dp
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density)*3);
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its last measured height to nothing, then sets it GONE at the end. The
     * layout height is left at its last value; expandView resets it to 1 before growing again.
     */
    public static void collapseView(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    // With initialHeight 200 and a time of 0.25, the height becomes 200 - 50 =
                    // 150.
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * (interpolatedTime));
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse takes 3 ms per dp
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density)*3);
        v.startAnimation(a);
    }


    // ---- INTENTS ---- //
    void rateOnPlayStore(){
        // The store URI is built from this app's package name. If no app handles it,
        // ActivityNotFoundException sends the user to the web listing instead.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack once left; MULTIPLE_TASK with
        // NEW_DOCUMENT opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
        }
    }

    /**
     * Builds a mail intent whose body starts with the rounded star count, for example "(2 Stars)"
     * followed by a line break and the typed feedback.
     */
    void sendFeedbackEmail()
    {
        // feedback intents
        try {
            Intent i = new Intent(Intent.ACTION_SEND);

            // recipient address of the feedback
            i.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{"feedback@app.example"});

            // specifying subject
            i.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " +
                    getResources().getString(R.string.app_name));

            // feedback message with star count
            i.putExtra(Intent.EXTRA_TEXT, "(" + starCount + " Stars)\n" + feedbackInput.getText());

            // email
            i.setType("message/rfc822");

            // If no app accepts the intent, the exception is caught and a toast tells the user
            // instead.
            startActivity(i);
        }
        // tries sending by mail intent
        catch (Exception e)
        {
            Toast.makeText(getActivity(), "Sorry. This device doesn't have an mail account.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same mail intent as sendFeedbackEmail but with no body, used by the dislike shortcut.
     */
    void sendEmail()
    {
        // feedback intents
        try {
            Intent i = new Intent(Intent.ACTION_SEND);

            // recipient address of the feedback
            i.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{"feedback@app.example"});

            // specifying subject
            i.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " +
                    getResources().getString(R.string.app_name));


            // email
            i.setType("message/rfc822");

            // A missing handler is caught below and reported with the same toast.
            startActivity(i);
        }
        // tries sending by mail intent
        catch (Exception e)
        {
            Toast.makeText(getActivity(), "Sorry. This device doesn't have an mail account.",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_rate, container, false);

        submitButton = v.findViewById(R.id.buttonSubmit);
        ratingBar = v.findViewById(R.id.ratingBar);
        feedbackInput = v.findViewById(R.id.editText);
        likeLayout = v.findViewById(R.id.like);
        dislikeLayout = v.findViewById(R.id.dislike);

        // review button
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateOnPlayStore();
            }
        });

        // fix bugs button
        dislikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });

        // View that shows the rating labels according to the stars
        ratingText = v.findViewById(R.id.textView);
        // The switcher creates its TextViews through this factory; each starts with the "Give 5
        // Stars" prompt until the first rating change replaces it.
        ratingText.setFactory(new ViewSwitcher.ViewFactory()
        {
            @Override
            public View makeView() {
                // create new textView and set the properties like colour, size etc
                TextView myText = new TextView(getActivity());
                myText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                myText.setText("Give 5 Stars :)");

                return myText;
            }
        });


        // Label changes fade the old text out and the new text in.
        ratingText.setInAnimation(getActivity(), R.anim.abc_fade_in);
        ratingText.setOutAnimation(getActivity(), R.anim.abc_fade_out);

        // adding a listener that invokes everytime the rating changes
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                // show label
                showRatingLabel(rating, ratingText);

                // count stars
                starCount = Math.round(rating);

                // decide if the rating is above 3
                if (rating > 3)
                {
                    Toast.makeText(getActivity(),"Masuk ke GPlay",Toast.LENGTH_SHORT).show();

                    // hide the textbox if it is visible
                    if(feedbackInput.getVisibility()!=View.INVISIBLE)
                        collapseView(feedbackInput);
                }
                else
                {
                    // show the textbox if it is not visible
                    if(feedbackInput.getVisibility()!=View.VISIBLE)
                        expandView(feedbackInput);

                    Toast.makeText(getActivity(),"Kirim ke email",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // determines where to transfer data after clicking submit
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // if more than 3 stars
                if (starCount > 3)
                {
                    rateOnPlayStore();
                }
                // if 3 stars or fewer
                else
                {
                    sendFeedbackEmail();
                }
            }
        });


        // fade in animation
        v.setAlpha(0f);
        v.animate()
                .alpha(1f)
                .setDuration(1000)
                .setListener(null);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}

/*
 * Lets the user pick a gallery image, choose categories in a pop-up and fill ingredient and step
 * lists, then uploads the picked image to a server URL taken from a string resource. A tap on the
 * image button calls pickImage, and onActivityResult stores imagePath and puts "filename" into the
 * shared params. A tap on the post button runs startUpload, then encodeImage on a background
 * thread. The task's onPostExecute adds "image" to params and calls submitRecipe, which runs
 * sendToServer. The progressDialog made in onCreate is shown by startUpload and hidden by
 * whichever callback ends the chain. The boolean resource read in onCreate decides whether any of
 * this UI is set up or only the "unavailable" layout shows.
 */
package com.galsaren.saladrecipes.fragment;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galsaren.saladrecipes.R;
import com.galsaren.saladrecipes.activity.PopUpActivity;
import com.galsaren.saladrecipes.adapter.PostIngredientAdapter;
import com.galsaren.saladrecipes.adapter.PostStepAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class PostRecipeFragment extends Fragment {

    /**
     * Request code for the gallery pick. onActivityResult tells the two results apart by this
     * value and popUpRequestCode, so the two values must stay different.
     */
    private static int pickImageRequestCode = 1;
    private static int popUpRequestCode = 2;
    /**
     * Set in onActivityResult from the media store's DATA column. startUpload refuses to run while
     * it is null or empty, and encodeImage decodes this file.
     */
    private String imagePath;
    /**
     * One params object lives for the whole fragment: "filename" is put when an image is picked
     * and "image" after encoding, and the upload sends whatever it holds at that moment.
     */
    private RequestParams params = new RequestParams();
    /**
     * Written on the encode task's background thread; only used there to produce the compressed
     * bytes.
     */
    private Bitmap bitmap;
    /**
     * Progress Dialog
     */
    private ProgressDialog progressDialog;
    /**
     * unavailableLayout and postLayout are the two alternatives that applyPostVisibility switches
     * between.
     */
    LinearLayout unavailableLayout;
    ScrollView postLayout;
    /**
     * Read from R.bool.enable_post_recipe in onCreate. When false, the adapters, categoryInput and
     * all click listeners are never created, so no upload path can start.
     */
    private boolean postEnabled;


    /**
     * Adapters of the ingredient and step lists
     */
    private PostIngredientAdapter ingredientAdapter;
    /**
     * Both adapters are created with null data in onCreate, and the add buttons append rows
     * through addIngredient and addStep.
     */
    private PostStepAdapter stepAdapter;
    /**
     * Encoded Image data String
     */
    private String encodedImage;

    /**
     * EditText
     */
    private EditText categoryInput;
    /**
     * Rebuilt from scratch on each accepted pop-up result; index i of categoryIds and of
     * categoryNames describe the same category.
     */
    ArrayList<Integer> categoryIds;
    ArrayList<String> categoryNames;




    /**
     * Opens the system picker over external images; the chosen item comes back to onActivityResult
     * under pickImageRequestCode.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, pickImageRequestCode);
    }

    /**
     * Entry point of the post button. Without a picked path it only shows a toast; with one it
     * shows the progress dialog before the background encoding starts.
     */
    private void startUpload() {

        if (imagePath != null && !imagePath.isEmpty()) {
            progressDialog.setMessage("Converting Image to Binary Data");
            progressDialog.show();


            encodeImage();

        } else {
            Toast.makeText(getActivity(), "You must select image from gallery before you try to upload", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decoding and compressing a photo can be slow, so it runs in an AsyncTask; the upload is
     * started from onPostExecute on the main thread, once the encoded string exists.
     */
    private void encodeImage() {


        // When Image is selected from Gallery
        AsyncTask<Void, Integer, String> encodeTask = new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... unused) {
                // Downsample the image while decoding it

                BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                // A sample size of 3 asks for about a third of each side. The decoder rounds
                // non-powers of two down, so a 3000x2000 photo can come out at 1500x1000.
                bfOptions.inSampleSize = 3;
                bitmap = BitmapFactory.decodeFile(imagePath, bfOptions);  //Returns Bitmap from File Stream
                // A file that can't be read or decoded gives no bitmap, and nothing to upload.
                if (bitmap == null) return null;

                //Converting Bitmap to Byte array
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 50 is ignored by the compressor.
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
                byte[] byte_arr = stream.toByteArray();

                // Encoding Byte array into string

                encodedImage = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                // null tells onPostExecute that there is no image; otherwise it reads the result
                // from encodedImage.
                return "";
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(String msg) {
                // The user left while the image was encoded.
                if (getActivity() == null) return;
                if (msg == null) {
                    progressDialog.hide();
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                    return;
                }
                // After Conversion to Base64

                progressDialog.setMessage("Calling Upload");
                /**
                 * Adding Encoded String to HTTP Params
                 */
                params.put("image", encodedImage);

                // The dialog stays visible here; sendToServer's callbacks are what hide it.
                submitRecipe();
                /**
                 * Invoking Server Side Upload Handler
                 **/
            }
        };

        // Executes Async Task
        encodeTask.execute(null, null, null);
    }

    /**
     * Only forwards to sendToServer; no other work is done before sending.
     */
    private void submitRecipe() {
        sendToServer();

    }

    /**
     * Posts params asynchronously. Exactly one of onSuccess or onFailure ends the request, and
     * each hides the dialog shown by startUpload.
     */
    private void sendToServer() {
        progressDialog.setMessage("Invoking Php");

        AsyncHttpClient client = new AsyncHttpClient();

        // The same string resource is the target URL and is also echoed in the generic failure
        // toast.
        client.post(getString(R.string.ip_image_upload), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Hide Progress Dialog
                progressDialog.hide();
                // The user left while the upload ran.
                if (getActivity() == null) return;
                // When the upload succeeded
                Toast.makeText(getActivity(), statusCode + ": " + getString(R.string.msg_success_post), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode,
                          Header[] headers,
                          byte[] errorResponse,
                          Throwable e) {
                // Hide Progress Dialog
                progressDialog.hide();
                // The dialog is already hidden at this point, so leaving early only skips the
                // toast.
                if (getActivity() == null) return;
                // When Http response code is '404'
                if (statusCode == 404) {
                    Toast.makeText(getActivity(), "Requested resource not found", Toast.LENGTH_LONG).show();
                }
                // When Http response code is '500'
                else if (statusCode == 500) {
                    Toast.makeText(getActivity(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
                }
                // When Http response code other than 404, 500
                else {
                    // Any other status, including failures that produced no HTTP response, falls
                    // through to this long checklist toast with the code appended.
                    Toast.makeText(
                            getActivity(),
                            getString(R.string.ip_image_upload)
                                    + "Error Occured \n Most Common Error: \n1. Device not connected to Internet\n2. Web App is not deployed in App server\n3. App server is not running\n HTTP Status code : " + statusCode,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public PostRecipeFragment() {
        // Required empty public constructor
    }



    /**
     * Shows postLayout and hides unavailableLayout when posting is enabled, or the reverse. It
     * only calls setVisibility when the current state differs. Both layouts must already be looked
     * up from the inflated view.
     */
    private void applyPostVisibility()
    {
        if(postEnabled) {
            if(postLayout.getVisibility() != View.VISIBLE) postLayout.setVisibility(View.VISIBLE);
            if(unavailableLayout.getVisibility() != View.GONE) unavailableLayout.setVisibility(View.GONE);
        } else {
            if(postLayout.getVisibility() != View.GONE)postLayout.setVisibility(View.GONE);
            if(unavailableLayout.getVisibility() != View.VISIBLE) unavailableLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
    {
        // Result codes are checked in two groups: an accepted pop-up result, and everything else,
        // which is handled as a possible gallery pick.
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // When categories are chosen in the pop-up
       if(requestCode == popUpRequestCode && resultCode == Activity.RESULT_OK)
       {
           // The pop-up reports how many categories it returns; a missing count defaults to 0,
           // which leaves both lists empty and the field showing "[]".
           int n = resultIntent.getIntExtra("sizeExtra", 0);

           categoryIds = new ArrayList<Integer>();
           categoryNames = new ArrayList<String>();

           String joinedNames = "[";

           for(int i=0; i<n; i++) {
               // Each entry is keyed by the PopUpActivity key plus its index, for example the key
               // followed by "0" for the first; a missing id reads as 0.
               categoryIds.add(resultIntent.getIntExtra(PopUpActivity.resultIdKey + Integer.toString(i), 0));
               categoryNames.add(resultIntent.getStringExtra(PopUpActivity.resultTextKey + Integer.toString(i)));

               // Builds the display text. For names a, b, c, the first pass gives "[a", later
               // passes append ", b" and ", c", and the bracket is closed after the loop; no
               // names give "[]".
               if(i == 0) {
                   joinedNames += categoryNames.get(i);
               } else {
                   joinedNames += ", " + categoryNames.get(i);
               }
           }

           joinedNames += "]";
           categoryInput.setText(joinedNames);

       } else {
           // This branch covers every result that is not an accepted pop-up. A cancelled pop-up
           // also lands here and shows the "haven't picked" toast. Any exception in the block, or
           // a photo too large to decode, ends in the generic toast below.
           try {
               // When an Image is picked
               if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK && resultIntent != null) {


            /*
             * Selected Image Return in Intent
             *
             * */
                   Uri selectedImage = resultIntent.getData();
                   // The DATA column of the media store row holds the image's file path, which is
                   // what BitmapFactory.decodeFile later reads.
                   String[] projection = {MediaStore.Images.Media.DATA};

            /* Cursor to Image */
                   Cursor cursor = getActivity().getContentResolver()
                           .query(selectedImage, projection, null, null, null);
                   assert cursor != null;
                   // The picked URI names a single image, so only the first row is read.
                   cursor.moveToFirst();

                   int columnIndex = cursor.getColumnIndex(projection[0]);
                   imagePath = cursor.getString(columnIndex);
                   cursor.close();
            /*
             * Displaying selected Image to ImageView
             */
                   ImageButton ivImage = getActivity().findViewById(R.id.ibSelectImage);
                   // The preview decodes the whole file at full size, unlike the sampled decode in
                   // encodeImage.
                   ivImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));

            /*
             * Extracting file name of Selected Image from Path
             * */
                   String[] arr = imagePath.split("/");
                   // The last path segment is the file name, for example "/sdcard/DCIM/a.jpg"
                   // gives "a.jpg"; a path with no slash yields the whole string.
                   String imageName = arr[arr.length - 1];


                   params.put("filename", imageName);

               } else {
                   Toast.makeText(getActivity(), "You haven't picked Image", Toast.LENGTH_LONG).show();
               }
           } catch (Exception | OutOfMemoryError e) {
               Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
           }
       }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is created whether or not posting is enabled; it is made non-cancelable only
        // when enabled, so an upload can't be dismissed by the back key.
        progressDialog = new ProgressDialog(getActivity());
        postEnabled = getResources().getBoolean(R.bool.enable_post_recipe);

        if(postEnabled) {
            progressDialog.setCancelable(false);

            //---- Initialize Adapters ----//
            ingredientAdapter = new PostIngredientAdapter(getActivity(), null);
            stepAdapter = new PostStepAdapter(getActivity(), null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_post, container, false);

        //---- Set de fault visibility ----//
        postLayout = v.findViewById(R.id.layout_post);
        unavailableLayout = v.findViewById(R.id.layout_available_soon);
        // This runs before the posting views are looked up, so the disabled case returns a view
        // showing only the "unavailable" layout.
        applyPostVisibility();


        // fade in animation
        v.setAlpha(0f);
        // The view starts fully transparent and fades to opaque over 1000 ms.
        v.animate()
                .alpha(1f)
                .setDuration(1000)
                .setListener(null);

        if(postEnabled) {
            //---- View references ----//
            Button postButton = v.findViewById(R.id.btn_submit);


            Button addMoreIngredientButton = v.findViewById(R.id.btnAddMoreIngredient);
            Button addMoreStepButton  = v.findViewById(R.id.btnAddMoreStep);
            ImageView imageButton = v.findViewById(R.id.ibSelectImage);
            // The category field is made non-editable by removing its key listener, so its only
            // role is to open the pop-up.
            categoryInput = v.findViewById(R.id.et_choose_category);

            //---- Add listeners to category button ----//

            categoryInput.setKeyListener(null);
            // Focus change opens the pop-up the first time the field gains focus; the click
            // listener below covers later taps, which give no new focus event while the field
            // keeps focus.
            categoryInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if(hasFocus) {
                        Intent i = new Intent(getActivity(), PopUpActivity.class);
                        i.putExtra("TYPE_POPUP", 1);
                        startActivityForResult(i, popUpRequestCode);
                    }
                }
            });

            categoryInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), PopUpActivity.class);
                    i.putExtra("TYPE_POPUP", 1);
                    startActivityForResult(i, popUpRequestCode);
                }
            });

            //---- Prepare recycler view for post ingredient ----//
            RecyclerView ingredientList = v.findViewById(R.id.rv_post_ingredient);
            ingredientList.setLayoutManager(new LinearLayoutManager(getActivity()));
            // With nested scrolling off, the lists scroll together with the surrounding ScrollView
            // instead of on their own.
            ingredientList.setNestedScrollingEnabled(false);
            ingredientList.setAdapter(ingredientAdapter);

            //---- Prepare recycler view for post step ----//
            RecyclerView stepList = v.findViewById(R.id.rv_post_step);
            stepList.setLayoutManager(new LinearLayoutManager(getActivity()));
            stepList.setNestedScrollingEnabled(false);
            stepList.setAdapter(stepAdapter);

            //---- Assign Listeners ----//
            postButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // startUpload checks for a picked image before anything is encoded or sent.
                    startUpload();

                }});

            imageButton.setOnClickListener(new ImageButton.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickImage();
                }
            });

            addMoreIngredientButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap appends one blank ingredient row to the adapter; addStep below does
                    // the same for steps.
                    ingredientAdapter.addIngredient();
                }
            });

            addMoreStepButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stepAdapter.addStep();
                }
            });

            // fade in animation
            v.setAlpha(0f);
            // Resets the view to transparent and starts the one-second fade again, so in the
            // enabled case the fade begins after listeners are attached.
            v.animate()
                    .alpha(1f)
                    .setDuration(1000)
                    .setListener(null);
        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}

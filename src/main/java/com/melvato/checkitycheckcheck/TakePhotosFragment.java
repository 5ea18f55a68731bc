/*
 * Walks the user through a checklist one item at a time, capturing a still photo or a short video
 * of each item with camera 0 and storing the files in a per-checklist folder on external storage.
 * The checklist name, item labels and per-item video flags arrive through onChecklistUpdated and
 * are kept in two parallel lists indexed by checkListItemPosition. The camera is opened in
 * onResume or surfaceCreated, configured and previewed in surfaceChanged, and released in onPause,
 * surfaceDestroyed or at the end of the checklist. A button tap runs autofocus then takePicture,
 * or starts a MediaRecorder capped at MAX_DURATION_MS. When the capture completes, the callbacks
 * advance the position and relabel the button, and after the last item handleEndOfChecklist
 * finishes the activity.
 */
package com.melvato.checkitycheckcheck;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class TakePhotosFragment extends Fragment implements OnChecklistUpdatedListener, SurfaceHolder.Callback {
	private String lastPhotoTaken = "";
	/**
	 * Index into both currentCheckList and currentCheckListIsVideos; reset to 0 by
	 * onChecklistUpdated and advanced only after a photo is written or a clip reaches its time
	 * limit.
	 */
	private int checkListItemPosition = 0;
	private String currentCheckListName = "";
	/**
	 * Item labels in capture order, filled together with currentCheckListIsVideos so one position
	 * addresses both.
	 */
	private List<String> currentCheckList = new ArrayList<String>();
	private View takePhotosView;
	private Button takePhotoButton;
	private Camera mCamera;
	/**
	 * True between startCameraPreview and a stop, so surfaceChanged knows to stop the preview
	 * before changing parameters.
	 */
	boolean mPreviewRunning = false;
	
	SurfaceView renderSurface;
	
	private static final int FIRST_CAMERA_ID = 0;

	private SurfaceHolder surfaceHolder;

	private Camera.ShutterCallback mShutterCallback;

	private Camera.PictureCallback mPictureCallback;
	/**
	 * True while a photo is being taken and saved or a clip is recording; the autofocus callback
	 * and makeVideo return early while it is set, so extra taps are ignored.
	 */
	boolean mRecordBeingTaken;

	/**
	 * 2500 ms gives 2.5 second clips; the recorder stops itself and reports MAX_DURATION_REACHED
	 * to the info listener.
	 */
	public static final int MAX_DURATION_MS = 2500;

	private List<Boolean> currentCheckListIsVideos = new ArrayList<Boolean>();

	/**
	 * 90 degree rotation applied to every saved still, so it comes out upright like the portrait
	 * preview.
	 */
	private Matrix mPortraitRotationMatrix;

	/**
	 * Frees the camera whenever the fragment leaves the foreground; onResume or surfaceCreated
	 * opens it again.
	 */
	public void onPause() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}
	
	public void onResume() {
		int numberOfPhotos = getNumberOfPhotosForChecklist(this.currentCheckListName);

		if (null == currentCheckList) {
		} else if (!"".equals(currentCheckListName) && currentCheckList.size() > 0 && numberOfPhotos > 0 && currentCheckList.size() == numberOfPhotos) {
				handleEndOfChecklist();
		} else if (currentCheckList.size() > 0 && checkListItemPosition < currentCheckList.size()
				&& !"".equals(lastPhotoTaken)) {
			updateSummaryText();
		}
		
		try {
			// The same camera ID selects the CamcorderProfile for video.
			mCamera = Camera.open(FIRST_CAMERA_ID);
		    setPortraitCameraOrientation(mCamera);
			try {
				renderSurface = (SurfaceView) takePhotosView.findViewById(R.id.photo_preview_surface);
				surfaceHolder = renderSurface.getHolder();
				surfaceHolder.addCallback(this);

				mCamera.setPreviewDisplay(surfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			startCameraPreview();
		} catch (RuntimeException e) {
			Toast.makeText(getActivity(),"Camera is in use by another App :(",Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		
		super.onResume();
	}

	/**
	 * Only turns the on-screen preview; saved stills are rotated with mPortraitRotationMatrix, and
	 * video gets an orientation hint of 90.
	 */
	@SuppressWarnings("deprecation")
	private static void setPortraitCameraOrientation(Camera mCamera) {
	    mCamera.setDisplayOrientation(90);
	}

	/**
	 * Returns 0 for an empty name without touching storage; the folder itself is resolved from the
	 * currentCheckListName field, and videos count the same as photos.
	 */
	private int getNumberOfPhotosForChecklist(String currentCheckListName) {
		int numberOfPhotos = 0;
		if (!"".equals(currentCheckListName)) {
			File checklistPicturesDirectory = getDirectoryForCurrentChecklist();
			if (checklistPicturesDirectory.isDirectory() && checklistPicturesDirectory.listFiles() != null) {
				numberOfPhotos = checklistPicturesDirectory.listFiles().length;
			}
		}
		return numberOfPhotos;
	}

	/**
	 * Clears the checklist by passing an empty name and empty arrays, which empties both lists and
	 * resets the position to 0. It then hides the button, frees the camera and finishes the host
	 * activity. The button is looked up first because takePhotoButton stays null if no checklist
	 * had arrived when the view was created.
	 */
	private void handleEndOfChecklist() {
		takePhotoButton = (Button) takePhotosView.findViewById(R.id.take_photo_button);
		onChecklistUpdated("", new String[0], new Boolean[0]);

		takePhotoButton.setVisibility(View.INVISIBLE);
		if (mCamera != null) {
			shutDownCamera();
		}

		this.getActivity().finish();
	}

	/**
	 * Builds the rotation matrix and the camera callbacks once, before any view exists.
	 */
	public void onCreate(Bundle savedInstanceState) {
		mRecordBeingTaken = false;
		mPortraitRotationMatrix = new Matrix();
		mPortraitRotationMatrix.postRotate(90);
		mShutterCallback = new Camera.ShutterCallback() {
			@Override
			public void onShutter() {
			}
		};
		mPictureCallback = createNewPictureCallback();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		takePhotosView = inflater.inflate(R.layout.fragment_take_photos, container, false);
		renderSurface = (SurfaceView) takePhotosView.findViewById(R.id.photo_preview_surface);


		// The button is wired only when a checklist has already arrived; otherwise takePhotoButton
		// is left unassigned here.
		if (currentCheckList.size() > 0) {
			
			takePhotoButton = (Button) takePhotosView.findViewById(R.id.take_photo_button);
			takePhotoButton.setVisibility(View.VISIBLE);
			takePhotosView.findViewById(R.id.save_photo_progress_bar)
							.setVisibility(View.INVISIBLE);
			takePhotoButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The flag at the current position chooses between recording a clip and taking
					// a still.
					if (currentCheckListIsVideos.get(checkListItemPosition).booleanValue()) {
						makeVideo();
					} else {
						takePhoto();
					}
				}
			});
			updateSummaryText();

			// Deletes files left in this checklist's folder so a new run starts from zero;
			// otherwise onResume could count old files as captured items and end the checklist at
			// once.
			File picturesDirectory = getDirectoryForCurrentChecklist();
			if (picturesDirectory.isDirectory()) {
				File[] photoFiles = picturesDirectory.listFiles();
				if (photoFiles != null) {
					for (int i = 0; i < photoFiles.length; i++) {
						Log.i("found this ", "another file: " + photoFiles[i]);
						photoFiles[i].delete();
					}
				}
			}

		}

		// Surface callbacks drive the camera setup in surfaceCreated, surfaceChanged and
		// surfaceDestroyed.
		surfaceHolder = renderSurface.getHolder();
		surfaceHolder.addCallback(this);

		return takePhotosView;
	}

	/**
	 * Path is external storage, then CHECKLIST_IMAGES_PATH, then the made-safe checklist name;
	 * mkdirs runs on every call and its result is ignored, so callers check isDirectory.
	 */
	private File getDirectoryForCurrentChecklist() {
		File root = new File(Environment.getExternalStorageDirectory(), CheckityCheck.CHECKLIST_IMAGES_PATH + File.separator + CheckityCheck.directorySafePath(currentCheckListName));
		root.mkdirs();
		return root;
	}

	/**
	 * The picture is taken inside the autofocus callback, whether focusing succeeded or not, since
	 * success is not checked.
	 */
	private void takePhoto() {
		if (null == mCamera) return;

		mCamera.autoFocus(
				new Camera.AutoFocusCallback() {

					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						if (mRecordBeingTaken) return;

						// Hides the button and shows the progress bar until updateSummaryText or
						// handleEndOfChecklist runs after the save.
						takePhotosView.findViewById(R.id.take_photo_button).setVisibility(View.INVISIBLE);
						takePhotosView.findViewById(R.id.save_photo_progress_bar).setVisibility(View.VISIBLE);

						if (null != mCamera) {
							// Set before takePicture and cleared in the picture callback, which keeps
							// further taps blocked until the image is saved, also when the camera
							// calls back before takePicture returns.
							mRecordBeingTaken = true;
							mCamera.takePicture(mShutterCallback, null, mPictureCallback);
						}
					}});
	}

	private void makeVideo() {
		// Checked before the button is hidden, so a tap during recording leaves the UI as it is.
		if (mRecordBeingTaken) return;

		takePhotosView.findViewById(R.id.take_photo_button).setVisibility(View.INVISIBLE);
		takePhotosView.findViewById(R.id.save_photo_progress_bar).setVisibility(View.VISIBLE);

		if (null == mCamera) return;

        // The camera must be unlocked before MediaRecorder can take it over; it is locked again
        // below if the recorder fails to start.
        mCamera.unlock();

		final MediaRecorder mediaRecorder = new MediaRecorder();
		mediaRecorder.setCamera(mCamera);

		try {
			File timestampedVideoFile = createVideoFile();
			mediaRecorder.setMaxDuration(MAX_DURATION_MS);
			mediaRecorder.setOutputFile(timestampedVideoFile.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Only the file format, codec and bit rate come from the high-quality profile; frame size
		// and frame rate are not set from it.
		CamcorderProfile currentProfile = CamcorderProfile.get(FIRST_CAMERA_ID, CamcorderProfile.QUALITY_HIGH);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediaRecorder.setOutputFormat(currentProfile.fileFormat);
		mediaRecorder.setVideoEncoder(currentProfile.videoCodec);
		mediaRecorder.setVideoEncodingBitRate(currentProfile.videoBitRate);
		// Stores rotation metadata in the file so players show the clip upright, matching the
		// portrait preview.
		mediaRecorder.setOrientationHint(90);

		mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
				// Runs once the MAX_DURATION_MS limit ends the clip; it advances the checklist and
				// frees the recorder.
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					mRecordBeingTaken = false;
					if (checkListItemPosition < currentCheckList.size() - 1) {
						checkListItemPosition++;
						updateSummaryText();
					} else {
						handleEndOfChecklist();
					}
					releaseMediaRecorder(mediaRecorder);
				}
			}
		});

		try {
			mediaRecorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			mediaRecorder.start();
		} catch (RuntimeException e) {
			// start also throws when prepare failed above. The recorder is freed, the camera taken
			// back and the button shown again, so the item can be tried once more.
			e.printStackTrace();
			releaseMediaRecorder(mediaRecorder);
			mCamera.lock();
			updateSummaryText();
			return;
		}

        // Set only once start succeeds; the info listener clears it when the time limit ends the
        // clip.
        mRecordBeingTaken = true;
	}

	/**
	 * Null-safe; reset returns the recorder to its idle state before release frees its resources.
	 */
	private void releaseMediaRecorder(MediaRecorder mediaRecorder) {
		if (null != mediaRecorder) {
			mediaRecorder.reset();
			mediaRecorder.release();
		}
	}

	@SuppressWarnings("deprecation")
	private List<Camera.Size> getSupportedVideoSizes(Camera mCamera) {
		List<Camera.Size> sizes;
		if (mCamera.getParameters().getSupportedVideoSizes() != null)
			sizes = mCamera.getParameters().getSupportedVideoSizes();
		else {
			// Video sizes may be null, which indicates that all the supported
			// preview sizes are supported for video recording.
			sizes = mCamera.getParameters().getSupportedPreviewSizes();
		}

		return sizes;
	}

	/**
	 * Labels the button with the action for the current item and the item's label on a second
	 * line, for example "TAKE PHOTO:" over "Tyres". Showing the button and hiding the progress bar
	 * also ends the busy state set while capturing. It needs takePhotoButton set and the position
	 * inside both lists.
	 */
	private void updateSummaryText() {

		takePhotoButton.setTextColor(Color.BLACK);

		Boolean isVideo = currentCheckListIsVideos.get(checkListItemPosition);
		if (isVideo) {
			takePhotoButton.setText(Html.fromHtml("START VIDEO: <br/>" + currentCheckList.get(checkListItemPosition)));
		} else {
			takePhotoButton.setText(Html.fromHtml("TAKE PHOTO: <br/>" + currentCheckList.get(checkListItemPosition)));
		}
		takePhotosView.findViewById(R.id.take_photo_button).setVisibility(View.VISIBLE);
		takePhotosView.findViewById(R.id.save_photo_progress_bar).setVisibility(View.INVISIBLE);
	}
	
	private Camera.PictureCallback createNewPictureCallback() {
		return new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(final byte[] data, Camera camera) {

				// Android stops the preview after takePicture, so it is restarted before the
				// slower decode and save work.
				startCameraPreview();

				savePicture(data);
				mRecordBeingTaken = false;
			}

			private void savePicture(byte[] data) {
				FileOutputStream fos = null;


				// Decoded images are immutable, so a mutable RGB_565 copy is made for the Canvas
				// and the original is recycled to free its memory.
				Bitmap thePicture = BitmapFactory.decodeByteArray(data, 0, data.length);
				Bitmap theMutablePicture = thePicture.copy(Bitmap.Config.RGB_565, true);
				thePicture.recycle();

				Paint paint = new Paint();
				paint.setTextSize(100);
				paint.setColor(Color.RED);
				paint.setTextAlign(Paint.Align.LEFT);

				// Rotating by 90 degrees swaps width and height, for example 4000x3000 becomes
				// 3000x4000, so the timestamp drawn next lands bottom-left of the upright image.
				theMutablePicture = Bitmap.createBitmap(theMutablePicture, 0, 0, theMutablePicture.getWidth(), theMutablePicture.getHeight(), mPortraitRotationMatrix, true);
				SimpleDateFormat imageTimeStampFormat = new SimpleDateFormat(getString(R.string.image_timestamp_format));
				Date imageSavedAt = new Date();
				Canvas canvas = new Canvas(theMutablePicture);
				String imageTimeStamp = imageTimeStampFormat.format(imageSavedAt);
				// Draws the stamp in 100 px red text, starting 20 px from the left edge, with its
				// baseline 40 px above the bottom.
				canvas.drawText(imageTimeStamp, 20, canvas.getHeight() - 40, paint);


				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Re-encodes at JPEG quality 100 into memory, so the file write below is a single
				// call.
				theMutablePicture.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				byte[] theMutablePictureData = bos.toByteArray();


				try {
					// Uses the same Date as the drawn stamp, so the file name and the text on the
					// image agree.
					File imageFile = createImageFile(imageSavedAt);
					fos = new FileOutputStream(imageFile);
					fos.write(theMutablePictureData);
					fos.close();
					// The position only moves forward after the file is written; on an IOException
					// the same item stays current and its button is shown again.
					if (checkListItemPosition < currentCheckList.size() - 1) {
						checkListItemPosition++;
						updateSummaryText();
					} else {
						handleEndOfChecklist();
					}
				} catch (IOException e) {
					e.printStackTrace();
					updateSummaryText();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
	}

	@Override
	public void onChecklistUpdated(String newCheckListName, String[] newCheckList, Boolean[] newCheckListIsVideos) {
		if (newCheckListName != null && newCheckList != null) {
			currentCheckListName  = newCheckListName;
			currentCheckList.clear();
			currentCheckListIsVideos.clear();
			currentCheckList.addAll(Arrays.asList(newCheckList));
			currentCheckListIsVideos.addAll(Arrays.asList(newCheckListIsVideos));
			checkListItemPosition = 0;
		}
	}

	@Override
	public String[] setChecklistByIndex(int index) {
		return new String[0];
	}


	/**
	 * Builds a name of the form prefix-yyyy_MM_dd_HH_mm_ss plus the JPEG suffix inside the
	 * checklist folder; the file is not created here.
	 */
	private File createImageFile(Date imageSavedAt) throws IOException {
	    SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	    synchronized (timeStampFormat) {
			String timeStamp = timeStampFormat.format(imageSavedAt);
			String imageFileName = CheckityCheck.JPEG_FILE_PREFIX + "-" + timeStamp;
			File storageDir = getDirectoryForCurrentChecklist();
			return new File(storageDir, imageFileName + CheckityCheck.JPEG_FILE_SUFFIX);
		}
	}

	/**
	 * Same naming scheme as createImageFile, with the same prefix but the video suffix and the
	 * current time.
	 */
	private File createVideoFile() throws IOException {
	    SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	    synchronized (timeStampFormat) {
			String timeStamp = timeStampFormat.format(new Date());
			String videoFileName = CheckityCheck.JPEG_FILE_PREFIX + "-" + timeStamp;
			File storageDir = getDirectoryForCurrentChecklist();
			return new File(storageDir, videoFileName + CheckityCheck.VIDEO_FILE_SUFFIX);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (null == mCamera) {
			try {
				mCamera = Camera.open(FIRST_CAMERA_ID);
				holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			    setPortraitCameraOrientation(mCamera);
			} catch (RuntimeException e) {
				// Still in use by another app, as onResume has already told the user.
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mPreviewRunning) {
			stopCameraPreview();
		}

		if (mCamera != null) {
			Camera.Parameters photoCameraParameters = mCamera.getParameters();

			List<Camera.Size> previewSizes = photoCameraParameters.getSupportedVideoSizes();

			// For example, with 5 supported sizes the entry at index 2 is tried; with fewer than 3
			// the preview size is not changed.
			if (previewSizes != null && previewSizes.size() >= 3) {
				// Picks the third-from-last entry of the supported video size list, and only when the
				// camera also offers it as a preview size; otherwise the preview size stays as it is.
				Camera.Size bestFit = previewSizes.get(previewSizes.size() - 3);
				if (photoCameraParameters.getSupportedPreviewSizes().contains(bestFit)) {
					photoCameraParameters.setPreviewSize(bestFit.width, bestFit.height);
				}
			}

			List<String> supportedFlashModes = photoCameraParameters.getSupportedFlashModes();

			if (photoCameraParameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				photoCameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			} else if (photoCameraParameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				photoCameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}


			// Torch mode, when offered, keeps the light on for the whole preview and capture
			// rather than firing a flash.
			if (supportedFlashModes != null) {
				for(String flashMode : supportedFlashModes) {
					if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
						photoCameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						break;
					}
				}
			}


			// Parameters are applied before the preview restarts so it uses the new size and
			// modes.
			mCamera.setParameters(photoCameraParameters);

			try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}

			startCameraPreview();
		}
	}

	/**
	 * Expects mCamera to be open; callers check it or have just opened it.
	 */
	private void startCameraPreview() {
		mCamera.startPreview();
		mPreviewRunning = true;
	}


	private void stopCameraPreview() {
		mCamera.stopPreview();
		mPreviewRunning = false;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			shutDownCamera();
		}
	}

	/**
	 * Callers must check that mCamera is non-null; setting it to null afterwards makes the null
	 * checks elsewhere skip the released camera.
	 */
	private void shutDownCamera() {
		mPreviewRunning = false;
		mCamera.stopPreview();
		mCamera.setPreviewCallback(null);
		mCamera.release();
		mCamera = null;
	}
}

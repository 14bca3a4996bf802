/*
 * Runs a two-step image flow through one shared instance: pickImage opens the system picker, and
 * requestCrop copies a picked image into the cache directory, exposes it through a FileProvider
 * and opens the camera app's crop activity on it. Both start their activity through
 * ActivityResultHelper with their own request code, and the listener routes the outcome into
 * onImagePickResult. The pending callbacks and activity live in fields until a result or failure
 * is delivered and are then cleared, so starting a new request replaces whatever was pending.
 */
package com.galvano.platform.common.internal.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user pick an image from the device's media store, and crops a picked image to a square
 * file in the cache directory. The results come back through ActivityResultHelper.
 */
public class JoypleMideaStore {

    /**
     * Codes passed to the callbacks: -500 for any failure inside the flow, -501 when the started
     * activity returned anything other than RESULT_OK.
     */
    private static final int CODE_SDK_COMMON = -500;
    private static final int CODE_USER_CANCEL = -501;
    private static final String ERROR_CONTEXT_NULL = "Context is empty";
    private static final String ERROR_PICK_NULL = "Picked Image is Empty";
    private static final String ERROR_CROP_NULL = "Croped Image is Empty";
    private static final String ERROR_MAKE_FAIL = "Failed to make file";
    private static final String ERROR_COPY_FAIL = "Failed to copy image";
    private static final String ERROR_CROP_FAIL = "Failed to crop image";
    private static final String ERROR_NO_HANDLE = "No Activity found to handle Intent";
    private static final String ERROR_USER_CANCEL = "USER_CANCELED";

    /**
     * Request codes that tie an activity result back to this class; isImagePickerResult recognises
     * exactly these two.
     */
    private static final int PICK_IMAGE_REQUEST = 1123;
    private static final int CROP_IMAGE_REQUEST = 1124;
    private static JoypleMideaStore instance = null;
    /**
     * Activity of the pending request, used for the cache directory, content resolver, broadcasts
     * and FileProvider authority; clear() sets it to null.
     */
    private Activity mActivity;

    /**
     * pickImage sets the pick callback and nulls the crop one; requestCrop sets only the crop one.
     */
    private IJoypleResultCallback<Uri> mPickCallback;
    private IJoypleResultCallback<File> mCropCallback;

    /**
     * JoypleMideaStore 싱글턴 객체를 획득합니다.
     *
     * @return JoypleMideaStore 싱글턴 객체
     */
    public static JoypleMideaStore GetInstance() {
        if (instance == null) {
            instance = new JoypleMideaStore();
        }
        return instance;
    }

    /**
     * A set crop callback takes precedence, so during a crop every outcome goes to it; the pick
     * callback gets only failures here, because a successful pick is delivered directly in
     * onImagePickResult.
     */
    private void onPick(boolean isOK, int resultCode, String errorMessage, File image) {
        if (mCropCallback != null) {
            mCropCallback.onResult(isOK ? JoypleResult.GetSuccessResult(image) : JoypleResult.<File>GetFailResult(resultCode, errorMessage));
        } else if (mPickCallback != null && !isOK) {
            mPickCallback.onResult(JoypleResult.<Uri>GetFailResult(resultCode, errorMessage));
        }
        clear();
    }

    /**
     * 리스너 및 Activity 객체를 초기화 합니다.
     */
    private void clear() {
        mActivity = null;
        mPickCallback = null;
        mCropCallback = null;
    }

    /**
     * 해당 요청 코드가 ImagePicker와 관련한 코드인지 확인합니다.
     *
     * @param requestCode Activity.onActivityResult() 에서 전달받은 요청 코드.
     * @return 해당 요청 코드가 ImagePicker와 관련한 요청알 경우 true
     */
    public static boolean isImagePickerResult(int requestCode) {
        // Other codes return false, so unrelated activity results are not routed here.
        switch (requestCode) {
            case PICK_IMAGE_REQUEST:
            case CROP_IMAGE_REQUEST:
                return true;
        }
        return false;
    }

    /**
     * Receives, through ActivityResultHelper, the results of the activities that pickImage and
     * requestCrop started.
     *
     * @param requestCode Activity.onActivityResult() 에서 전달받은 요청 코드
     * @param resultCode  Activity.onActivityResult() 에서 전달받은 응답 코드
     * @param data        Activity.onActivityResult() 에서 전달받은 Intent
     */
    public void onImagePickResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, for either request code, is reported as -501 to whichever callback is
        // pending.
        if (resultCode != Activity.RESULT_OK) {
            this.onPick(false, CODE_USER_CANCEL, ERROR_USER_CANCEL, null);
            return;
        }
        Uri uri = null;
        // A RESULT_OK with any other request code matches no case and leaves the pending state
        // untouched.
        switch (requestCode) {
            case PICK_IMAGE_REQUEST:
                if (data == null) {
                    this.onPick(false, CODE_SDK_COMMON, ERROR_PICK_NULL, null);
                    return;
                }
                uri = data.getData();
                if (uri == null) {
                    this.onPick(false, CODE_SDK_COMMON, ERROR_PICK_NULL, null);
                    return;
                }
                IJoypleResultCallback<Uri> pickCallback = mPickCallback;
                // clear() runs before the callback, so a new pickImage or requestCrop started from
                // inside onResult keeps the state it stores.
                clear();
                pickCallback.onResult(JoypleResult.GetSuccessResult(uri));
                break;
            case CROP_IMAGE_REQUEST:
                if (data == null) {
                    this.onPick(false, CODE_SDK_COMMON, ERROR_CROP_NULL, null);
                    return;
                }
                // The output URI comes from the intent data, or failing that from the action
                // string when it contains "content"; anything else is reported as a crop failure.
                uri = data.getData();
                if (uri != null) {
                    this.returnCroppedImage(uri);
                    return;
                } else {
                    String path = data.getAction();
                    if (path != null && path.contains("content")) {
                        this.returnCroppedImage(Uri.parse(path));
                        return;
                    }
                }
                this.onPick(false, CODE_SDK_COMMON, ERROR_CROP_NULL, null);
                return;
        }
    }

    /**
     * 이미지를 선택합니다.
     *
     * @param activity          context
     * @param callback          선택한 이미지의 Uri를 전송받을 callback
     */
    public void pickImage(@NonNull Activity activity, @NonNull IJoypleResultCallback<Uri> callback) {
        // With no callback there is nowhere to report, so the call does nothing; a null activity
        // is reported to the callback as -500.
        if (callback == null) {
            return;
        }
        if (activity == null) {
            callback.onResult(JoypleResult.<Uri>GetFailResult(CODE_SDK_COMMON, ERROR_CONTEXT_NULL));
            return;
        }
        this.mPickCallback = callback;
        this.mCropCallback = null;
        this.mActivity = activity;
        // The picker is asked for images from the external media store.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("vnd.android.cursor.dir/image");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            ActivityResultHelper.startActivityForResult(activity, PICK_IMAGE_REQUEST, intent, new ActivityResultHelper.ActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    onImagePickResult(PICK_IMAGE_REQUEST, resultCode, data);
                }
            });
        } catch (ActivityNotFoundException e) {
            // Going through onPick also clears the fields set just above.
            this.onPick(false, CODE_SDK_COMMON, ERROR_NO_HANDLE, null);
        }
    }

    /**
     * 선택한 이미지를 자릅니다.
     *
     * @param imageUri 선택한 이미지의 Uri
     * @param callback 자른 이미지 파일을 전송받을 callback
     */
    public void requestCrop(@NonNull Activity activity, Uri imageUri, @NonNull IJoypleResultCallback<File> callback) {
        // The callback is stored before the null check so that a null activity is reported to it
        // through onPick.
        this.mCropCallback = callback;
        this.mActivity = activity;
        if (mActivity == null) {
            this.onPick(false, CODE_SDK_COMMON, ERROR_CONTEXT_NULL, null);
            return;
        }
        // The crop runs on a copy in the cache directory, and the copy's FileProvider URI is
        // passed as both input and "output", so the cropped 150 x 150, 1:1 result is written over
        // the copy.
        Uri orgUri = this.copy(imageUri);
        if (orgUri == null) {
            this.onPick(false, CODE_SDK_COMMON, ERROR_COPY_FAIL, null);
            return;
        }
        // The camera package gets explicit read and write access to the copy's URI, on top of the
        // grant flags on the intent.
        mActivity.grantUriPermission("com.android.camera", orgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent intent = new Intent("com.android.camera.action.CROP", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(orgUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("output", orgUri);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        try {
            ActivityResultHelper.startActivityForResult(mActivity, CROP_IMAGE_REQUEST, intent, new ActivityResultHelper.ActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    onImagePickResult(CROP_IMAGE_REQUEST, resultCode, data);
                }
            });
        } catch (ActivityNotFoundException e) {
            this.onPick(false, CODE_SDK_COMMON, ERROR_NO_HANDLE, null);
        }
    }

    /**
     * 이미지 자르기 결과를 반환합니다.
     *
     *
     *
     * @param cropped 자르기 결과 이미지
     */
    private void returnCroppedImage(Uri cropped) {
        // The file is the cache-directory entry named by the crop result's display name; a null
        // name makes the File constructor throw NullPointerException, which is caught below and
        // reported as a crop failure.
        try {
            File cacheDir = mActivity.getApplicationContext().getCacheDir();
            File croppedFile = new File(cacheDir, this.getDisplayName(cropped));
            // The containment check rejects a display name that resolves outside the cache
            // directory, such as one containing "../".
            if (croppedFile == null || !isInsideDirectory(cacheDir, croppedFile)) {
                this.onPick(false, CODE_SDK_COMMON, ERROR_CROP_FAIL, null);
                return;
            }
            // Success uses result code 1; the file's existence is not checked here.
            this.onPick(true, 1, null, croppedFile);
        } catch (NullPointerException e) {
            e.printStackTrace();
            this.onPick(false, CODE_SDK_COMMON, ERROR_CROP_FAIL, null);
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing, and the trailing separator keeps a
     * sibling such as /cache2/x from matching base /cache/. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 선택한 이미지를 캐시 디렉토리에 복사합니다.
     *
     * @param contentUri 선택한 이미지의 Uri
     * @return 복사한 파일의 FileProvider Uri
     */
    private Uri copy(Uri contentUri) {
        // Returns null when there is no activity or URI, when no real file path can be found, or
        // when the copy fails.
        Uri contentUriFile = null;
        if (mActivity == null || contentUri == null) {
            return contentUriFile;
        }
        FileInputStream inputStream = null;
        File outputFile = null;
        FileOutputStream outputStream = null;
        File pickedFile = this.getFile(contentUri);
        if (pickedFile == null) {
            return contentUriFile;
        }
        // Named crop_ plus the current time in milliseconds, so repeated crops write separate
        // files.
        String croppedName = "crop_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        try {
            outputFile = new File(mActivity.getApplicationContext().getCacheDir(), croppedName);
            inputStream = new FileInputStream(pickedFile);
            outputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[4096];
            int bytesRead;
            // Copies in 4096-byte chunks until read returns -1.
            while ((bytesRead = inputStream.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
            // Asks the media scanner to scan the new file.
            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A partial copy gets no URI.
            outputFile = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            // If either stream was never opened, its close() throws NullPointerException, which is
            // caught silently below, so a URI is created only when both streams opened and closed
            // without error.
            try {
                inputStream.close();
                outputStream.close();
                // The authority has to match a FileProvider declared as the package name plus
                // ".joyplefileprovider"; a mismatch, or a file outside its configured paths,
                // throws IllegalArgumentException and leaves the result null.
                String authority = mActivity.getPackageName() + ".joyplefileprovider";
                if (outputFile != null)
                    contentUriFile = FileProvider.getUriForFile(mActivity, authority, outputFile);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
            }
        }
        return contentUriFile;
    }

    /**
     * Uri에 해당하는 실제 파일 객체를 구합니다.
     *
     * @param uri 파일의 uri
     * @return 실제 파일 객체, 경로를 구하지 못하면 null
     */
    private File getFile(Uri uri) {
        // Returns null for a missing activity or URI, for an unresolved path, or when resolving
        // throws NullPointerException or NumberFormatException (a non-numeric downloads id).
        if (mActivity == null || uri == null) {
            return null;
        }
        String realFilePath = null;
        File realFile = null;
        try {
            realFilePath = getFilePath(mActivity, uri);
            if (realFilePath != null) {
                realFile = new File(realFilePath);
            }
        } catch (NullPointerException | NumberFormatException e) {
            e.printStackTrace();
        }
        return realFile;
    }

    /**
     * 스트림 파일의 이름을 구합니다.
     *
     * @param uri 파일 uri
     * @return 스트림 파일 이름
     */
    private String getDisplayName(Uri uri) {
        // Only content URIs are looked up. A null scheme, a null or empty cursor or a missing
        // column throws inside the try, and every exception is swallowed, so each of these leaves
        // the name null.
        if (mActivity == null || uri == null) {
            return null;
        }
        Cursor returnedData = null;
        String name = null;
        try {
            String scheme = uri.getScheme();
            if (scheme.equals("content")) {
                returnedData = mActivity.getContentResolver().query(uri, null, null, null, null);
                returnedData.moveToNext();
                name = returnedData.getString(returnedData.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } catch (Exception e) {
        } finally {
            if (returnedData != null) {
                returnedData.close();
            }
        }
        return name;
    }

    /**
     * Pre-condition 이미지 선택 결과로 전송받은 Uri를 실제파일 위치로 변경합니다.
     *
     * @param context 실제 이미지 파일 경로가 있는 컨텍스트
     * @param uri     이미지를 선택하여 전송 받은 uri
     * @return 실제 이미지 파일의 경로
     */
    private static String getFilePath(Context context, Uri uri) {
        // These stay null except for media documents, where they narrow the query to one row by
        // _id.
        String selection = null;
        String[] selectionArgs = null;
        // Document Uri는 KITKAT (Android 4.4) 이상에서만 처리합니다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            // External storage ids look like "primary:DCIM/a.jpg": the part after the colon is
            // appended to the external storage directory, giving <external>/DCIM/a.jpg, and the
            // volume part is dropped.
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                // Media ids look like "image:42": the type picks the images, video or audio
                // collection and 42 becomes the _id argument; an unknown type keeps the original
                // document URI.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        // The path is the DATA column of the first row; any failure, including a null cursor or
        // missing column, yields null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = null;
            String[] projection = {MediaStore.Images.Media.DATA};
            try {
                Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
                cursor.close();
            } catch (Exception e) {
            }
            return path;
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file URI already carries the path.
            return uri.getPath();
        }
        // No other scheme has a resolvable path.
        return null;
    }

    /**
     * Pre-condition 해당 Uri가 외부 저장소 문서인지 확인합니다.
     *
     * @param uri 외부 파일의 경로
     * @return 외부 저장소 문서 여부.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Pre-condition 해당 외부 이미지가 다운로드 된 파일인지 확인합니다.
     *
     * @param uri 이미지의 경로
     * @return 해당 이미지의 다운로드 여부
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Pre-condition 해당 이미지가 미디어가 저장되는 경로에 있는지 확인합니다.
     *
     * @param uri 이미지의 경로
     * @return 해당 이미지 파일이 media document인지 여부
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}

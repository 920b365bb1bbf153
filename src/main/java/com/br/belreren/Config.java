/*
 * Static helpers for the app, covering several areas. Date strings and phone-number slicing.
 * Reading and writing string values in one private SharedPreferences file named by appPreferences.
 * Creating, copying, decoding and rotating camera images. HTTP calls to the server. Preference
 * reads return "" for absent keys, and writes use commit, which saves synchronously. downloadUrl,
 * sendGet and postJSON prefix urlServer to a relative path and return the response body as one
 * string. On failure they return text starting with "ERRO:" instead of throwing. For camera
 * images, createImageFile makes a uniquely named .jpg and can record its path under a preference
 * key, and saveCameraFileToLocalPath fills such a file from a content Uri. Uploading goes through
 * getPic, which downsizes and EXIF-rotates the image before it is sent.
 */
package com.br.belreren;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.br.belreren.helper.DirUtil;
import com.br.belreren.helper.ImageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;

public class Config {	
	public static final long INTERVAL_TO_UPDATE_GROUP_COMPANY = 72;// 72 horas = 3 dias
	/**
	 * Static initialisation copies Remote.urlServer once and builds the next two URLs from that
	 * value, so reassigning urlServer later changes the targets of downloadUrl and postJSON but
	 * not urlUploadServer or urlRemotePictures.
	 */
	public static String urlServer = Remote.urlServer;
	public static String urlUploadServer = urlServer + "/files/uploader.php";
	public static String urlRemotePictures = urlServer + "/files/uploads";
	/**
	 * Name of the single preference file that every accessor below opens in MODE_PRIVATE;
	 * clearPreferences wipes all of it.
	 */
	public static String appPreferences = "appPreferences";
	/**
	 * Milliseconds; the default overloads and postJSON use it as the read timeout and
	 * TIMEOUT_INTERVAL + 5000 = 15000 ms as the connect timeout.
	 */
	public static final int TIMEOUT_INTERVAL = 10000;
	public static String ULTIMA_MARCA_SELECIONADA = "ultima_marca_selecionada";
	public static String ULTIMA_EMPRESA_SELECIONADA = "ultima_empresa_selecionada";
	public static String ULTIMA_EMPRESAID_SELECIONADA = "ultima_empresaid_selecionada";
	public static String ULTIMA_COMPANYID_SELECIONADA = "ultima_companyid_selecionada";
	public static Long INTERVAL_TO_UPDATE_MARCAS = 2L; // em horas
	public static Long INTERVAL_TO_UPDATE_ROUTINES = 48L; // em horas 
	public static final Long INTERVAL_TO_UPDATE_GEOPUSHES = 3L; // em horas
	/**
	 * clearGeoPushes blanks the entries under GEOPUSH_PREFSTRING and GEOPUSH_LASTUPDATE but leaves
	 * GEOPUSH_IDNOTIFIEDS as it is.
	 */
	public static final String GEOPUSH_PREFSTRING = "geoPushes";
	public static final String GEOPUSH_LASTUPDATE = "geopusheslastupdate";
	public static final String GEOPUSH_IDNOTIFIEDS = "geoPushesNotifieds";
	/**
	 * 4 KiB chunk size for the copy loops in saveCameraFileToLocalPath and loadBitmap;
	 * downloadFile uses its own 1024-byte buffer.
	 */
	private static final int IO_BUFFER_SIZE = 4*1024;
	
	/**
	 * Shifts today by dias days and formats it as dd/MM/yyyy, adding HH:mm:ss when horario is set.
	 * With uteis, a shifted date that falls on a weekend moves forward to Monday. For example,
	 * Thursday with dias=2 lands on Saturday and becomes Monday after +2. Sunday becomes Monday
	 * after +1, and the Saturday check then fails. A negative shift that lands on a weekend is
	 * also pushed forward. With dias == 0, no weekend check is made, so a Saturday stays Saturday.
	 */
	public static String hojeString(int dias,boolean uteis,boolean horario){		
		Calendar dataCalendar = Calendar.getInstance();
		if(dias != 0){
			dataCalendar.add(Calendar.DATE,dias);				
			if (uteis) {
				// Validação SE FOR DOMINGO +1 SE FOR SABADO +2
				if (dataCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) dataCalendar.add(Calendar.DATE, 1);
				if (dataCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) dataCalendar.add(Calendar.DATE, 2);
			}			
		}
		String dateFormat = "dd/MM/yyyy";
		if (horario) dateFormat +=" HH:mm:ss";
		SimpleDateFormat dataFormatada = new SimpleDateFormat(dateFormat); 
		String hojeString = dataFormatada.format(dataCalendar.getTime());
		return hojeString;		
	}
	
	/**
	 * Current date and time, unshifted, as "dd/MM/yyyy HH:mm:ss".
	 */
	public static String hojeString(){	
		return hojeString(0,false,true);		
	}	
	
	/**
	 * Returns the characters at indexes 3 and 4; for "+5511987654321" that gives "11". A null or
	 * shorter-than-5 input throws inside the try, is logged, and yields "".
	 */
	public static String getDddFromPhoneNumber(String phoneNumber) {
		String ddd = "";
		try {
			ddd = phoneNumber.substring(3, 5);
		} catch (Exception e) {
			Log.e("Erro", "Erro ao pegar o DDD " + e.getMessage());
		}

		return ddd;
	}
	
	/**
	 * Returns everything from index 5 on; for "+5511987654321" that gives "987654321". An input of
	 * exactly 5 characters gives "", and a shorter or null input is logged and also gives "".
	 */
	public static String getNumberFromPhoneNumber(String phoneNumber) {
		String number = "";
		try {
			number = phoneNumber.substring(5, phoneNumber.length());
		} catch (Exception e) {
			Log.e("Erro", "Erro ao pegar o numero " + e.getMessage());
		}

		return number;
	}
	

	public static String getTwitter(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences(
				Config.appPreferences, Context.MODE_PRIVATE);
		return sharedPref.getString("twitter", "");		
	}
	
	public static String getBearer(Context context){
		SharedPreferences sharedPref = context.getSharedPreferences(
				Config.appPreferences, Context.MODE_PRIVATE);
		return sharedPref.getString("bearer", "");		
	}
	
	/**
	 * Parses English day and month names whatever the device locale is, and throws ParseException
	 * if the text does not match. Lenient mode lets out-of-range fields roll over instead of
	 * failing.
	 */
	public static Date getTwitterDate(String date) throws ParseException {
        final String TWITTER = "EEE MMM dd HH:mm:ss ZZZZZ yyyy";
        SimpleDateFormat sf = new SimpleDateFormat(TWITTER, Locale.ENGLISH);
        sf.setLenient(true);
        return sf.parse(date);
    }
	
	/**
	 * The stored value is lower-cased before it is returned; any exception, for instance from a
	 * null context, is swallowed and "" is returned.
	 */
	public static String getTwitterScreenNames(Context context){
		String users = "";
		try {
			SharedPreferences sharedPref = context.getSharedPreferences(
				Config.appPreferences, Context.MODE_PRIVATE);
			users = sharedPref.getString("screen_names", "").toLowerCase();
		} catch (Exception e) {
			
		}
		return users;
	}
	
	public static String getCarPlaca(Context context){		
		SharedPreferences sharedPref = context.getSharedPreferences(
				Config.appPreferences, Context.MODE_PRIVATE);
		return sharedPref.getString("carPlaca", "");		
	}
	
	/**
	 * Joins the two names with a space, so when neither is stored the result is " ", not "".
	 */
	public static String getUserName(Context context){		
		SharedPreferences sharedPref = context.getSharedPreferences(
				Config.appPreferences, Context.MODE_PRIVATE);
		String fullName = sharedPref.getString("firstName", "") + " " + sharedPref.getString("lastName", "");		
		return fullName;		
	}
	
	public static String getUserFirstName(Context context){		
		SharedPreferences sharedPref = context.getSharedPreferences(
				Config.appPreferences, Context.MODE_PRIVATE);
		String firstName = sharedPref.getString("firstName", "");		
		return firstName;		
	}
	
	public static String getUserEmail(Context context){		
		SharedPreferences sharedPref = context.getSharedPreferences(
				Config.appPreferences, Context.MODE_PRIVATE);	
		return sharedPref.getString("userEmail", "");		
	}
	
	/**
	 * The profile is stored as text and parsed here; an absent key gives -1, while a stored value
	 * that is not a number, "" included, throws NumberFormatException to the caller.
	 */
	public static int getProfile(Context context){		
		SharedPreferences sharedPref = context.getSharedPreferences(
				Config.appPreferences, Context.MODE_PRIVATE);	
		int profile = Integer.parseInt(sharedPref.getString("profile", "-1"));
		return profile;		
	}
	
	public static String getProfileString(Context context){		
		SharedPreferences sharedPref = context.getSharedPreferences(
				Config.appPreferences, Context.MODE_PRIVATE);
		return sharedPref.getString("profileString", "");		
	}
	
	public static String getServerUserId(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				Config.appPreferences, Context.MODE_PRIVATE);
		return sharedPref.getString("server_user_id", "");
	}
	
	/**
	 * True only when "changed" is exactly "1"; setFirstName and setLastName set it, and
	 * setProfileChanged can set any other value.
	 */
	public static Boolean profileChanged(Context context){		
		SharedPreferences sharedPref = context.getSharedPreferences(
				Config.appPreferences, Context.MODE_PRIVATE);
		return sharedPref.getString("changed", "").equals("1") ? true : false;				
	}
	
	/**
	 * commit writes to disk before returning and reports success as a boolean, which these setters
	 * ignore.
	 */
	public static void setProfileString(Context context,String profileString){
		SharedPreferences sharedPref = context.getSharedPreferences(Config.appPreferences, Context.MODE_PRIVATE);			
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("profileString",profileString);	
		editor.commit();
	}
	
	public static void setProfileChanged(Context context,String value){
		SharedPreferences sharedPref = context.getSharedPreferences(Config.appPreferences, Context.MODE_PRIVATE);			
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("changed",value);	
		editor.commit();
	}
	
	public static void setFirstName(Context context,String personName){
		SharedPreferences sharedPref = context.getSharedPreferences(Config.appPreferences, Context.MODE_PRIVATE);			
		SharedPreferences.Editor editor = sharedPref.edit();
		// The change flag and the name go into the same commit, so profileChanged never sees one
		// saved without the other.
		editor.putString("changed","1");			
		editor.putString("firstName",personName);	
		editor.commit();
	}
	public static void setLastName(Context context,String personName){
		SharedPreferences sharedPref = context.getSharedPreferences(Config.appPreferences, Context.MODE_PRIVATE);			
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("changed","1");
		editor.putString("lastName",personName);	
		editor.commit();
	}
	
	/**
	 * Every value is stored as a string via toString. A null value in the map throws
	 * NullPointerException before commit, so none of the map is saved.
	 */
	public static void savePreferences(HashMap<String,String> KeyVal,Context context){
		SharedPreferences sharedPref = context.getSharedPreferences(Config.appPreferences, Context.MODE_PRIVATE);	
		SharedPreferences.Editor editor = sharedPref.edit();	       	
        for (Object key : KeyVal.keySet())
        {
        	Object value = KeyVal.get(key);        	
        	editor.putString(key.toString(), value.toString());        	
        }
        editor.commit();	
	}
	
	public static void savePreferencesString(String key,String value,Context context){
		SharedPreferences sharedPref = context.getSharedPreferences(Config.appPreferences, Context.MODE_PRIVATE);	
		SharedPreferences.Editor editor = sharedPref.edit();				
        editor.putString(key, value);
        editor.commit();
	}
	
	/**
	 * Counterpart of savePreferencesString; an absent key gives "".
	 */
	public static String getPreferencesString(String key,Context context){
		SharedPreferences sharedPref = context.getSharedPreferences(Config.appPreferences, Context.MODE_PRIVATE);
		String ret = sharedPref.getString(key, "");
		return ret;
	}
	
	/**
	 * Removes every key in the file, user data and geo-push entries alike.
	 */
	public static void clearPreferences(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				Config.appPreferences, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();    
		editor.clear();
		editor.commit();
	}
	
	public static void clearGeoPushes(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				Config.appPreferences, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();    
		editor.putString(Config.GEOPUSH_PREFSTRING, "");
		editor.putString(Config.GEOPUSH_LASTUPDATE, "");
		editor.commit();
	}
	
	/**
	 * Decodes the file at roughly 640x480 or larger and turns it upright by its EXIF orientation.
	 * The first decode reads only the dimensions, and the second decodes the pixels with a sample
	 * size.
	 */
	public static Bitmap getPic(String filePath) {
		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;
		// Determine how much to scale down the image
		int scaleFactor = Math.min(photoW / 640, photoH / 480);

		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		// BitmapFactory rounds the sample size down to a power of two and treats values below 1 as
		// 1. So 6 becomes 4 and the 4000x3000 photo decodes at 1000x750, while 0 decodes at full
		// size.
		bmOptions.inSampleSize = scaleFactor;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, bmOptions);

		// BitmapFactory ignores EXIF orientation, so the rotation is read from the file separately
		// and applied with a matrix.
		int rotate = neededRotation(filePath);
		if (rotate != 0) {
			// Create a matrix with orientation degrees
			Matrix rotMatrix = new Matrix();
			rotMatrix.postRotate(rotate);

			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), rotMatrix, true);

			// A non-identity matrix makes createBitmap return a new bitmap, so the source can be
			// recycled at once to free its pixel memory.
			bitmap.recycle();
			bitmap = rotatedBitmap;
		}

		return bitmap;
	}

	/**
	 * Maps the EXIF orientation to clockwise degrees: 90, 180 or 270. All other values, mirrored
	 * ones included, give 0. Only names containing ".jpg" are checked, case-sensitively, so ".JPG"
	 * or ".jpeg" files always give 0. Read errors are printed and also give 0.
	 */
	public static int neededRotation(String filePath) {
		int degree = 0;
		File check;
		try {
			check = new File(filePath);
			if (check.getName().contains(".jpg")) {
				ExifInterface exif = new ExifInterface(check.getAbsolutePath());
				int orientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

				if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					degree = 270;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					degree = 180;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					degree = 90;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
		
	/**
	 * Creates an empty file named "JPEG_yyyyMMdd_HHmmss_" plus the random digits createTempFile
	 * adds, with a ".jpg" suffix, so two calls in the same second still get different files. The
	 * suffix is what makes neededRotation read its EXIF data. When savePreferences is true, the
	 * absolute path is committed under preferenceKeyString, where getPreferencesString can read it
	 * back later.
	 */
	public static File createImageFile(Context context,String preferenceKeyString,Boolean savePreferences) throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "JPEG_" + timeStamp + "_";
	    // App-specific external storage; if this is null, createTempFile falls back to the system
	    // temporary directory.
	    File storageDir = context.getExternalFilesDir(null);
	    File image = File.createTempFile(
	        imageFileName,  /* prefix */
	        ".jpg",         /* suffix */
	        storageDir      /* directory */
	    );
	    
	    if(savePreferences){
	    	SharedPreferences sharedPref = context.getSharedPreferences(Config.appPreferences, Context.MODE_PRIVATE);	
		    SharedPreferences.Editor editor = sharedPref.edit();	       		
		    editor.putString(preferenceKeyString, image.getAbsolutePath());	        	 			
			editor.commit();		
	    }	    	    
	    
	    return image;
	}
	
	public static File createImageFile(Context context,String preferenceKeyString) throws IOException {
		return createImageFile(context,preferenceKeyString,true);
	}
	
	/**
	 * Records the path under the default key "cameraFileName".
	 */
	public static File createImageFile(Context context) throws IOException {
		String preferenceKeyString = "cameraFileName";
		return createImageFile(context,preferenceKeyString,true);
	}
	
	/**
	 * Copies the content behind the Uri data into a new file from createImageFile, whose path is
	 * committed under preferenceKeyString. If the file cannot be created or the Uri cannot be
	 * opened, the error is logged and the method returns without copying. Errors during the copy
	 * are printed and not rethrown, so the caller gets no signal of failure.
	 */
	public static void saveCameraFileToLocalPath(Context context,String cameraPhotoPath,Uri data,String preferenceKeyString) {		
		InputStream in = null;
		OutputStream out = null;			
		
		try {							
			File imageLocalFile = createImageFile(context,preferenceKeyString);
			in = context.getContentResolver().openInputStream(data);
			out = new FileOutputStream(imageLocalFile);							
		} catch (IOException e) {
			Log.e("FILE EXCEPTION", "Erro ao criar arquivo");
			return;
		}
		
		try {
			try {
				byte[] buffer = new byte[IO_BUFFER_SIZE];
				int bytesRead;
				while ((bytesRead = in.read(buffer)) != -1) {
					out.write(buffer, 0, bytesRead);
				}
				out.flush();
			} finally {
				out.close();
				in.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
		 
	   /**
	    * Reads the whole response into memory before decoding it, and returns null on any failure,
	    * including data that is not an image. Only an exception while closing the streams in
	    * finally reaches the caller, as the declared IOException.
	    */
	   public  static Bitmap loadBitmap(String url) throws IOException  {
	        Bitmap bitmap = null;
	        InputStream inShared = null;	 
	        BufferedOutputStream stream = null;
	        try {	            
	            inShared =  new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);
	            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
	            stream = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);                       
	            byte[] buffer = new byte[IO_BUFFER_SIZE];
	            int bytesRead;
	            while ((bytesRead = inShared.read(buffer)) != -1) {
	                stream.write(buffer, 0, bytesRead);
	            }
	            stream.flush();
	            byte[] data = dataStream.toByteArray();
	            BitmapFactory.Options options = new BitmapFactory.Options();             
	            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
	            
	        } catch (Exception e) {
	        	
	             Log.e("ERRO: ","Could not load Bitmap from: " + url);	        	
	        } finally {	            
	        	if (inShared != null) inShared.close();
	        	if (stream != null) stream.close();
	        }	 
	        return bitmap;
	    }
	   
	   
	   /**
	    * Uses a 15 s connect and 14 s read timeout and decodes straight from the stream. Any
	    * exception is logged and gives null, and decodeStream itself returns null for data it
	    * cannot decode.
	    */
	   public static Bitmap loadBitmapFromUrl(String url) {
	        Bitmap bitmap = null;
	        InputStream in =null;	 
	        try {
	        	URL url1=new URL(url);
	        	URLConnection con = url1.openConnection();
                con.setConnectTimeout(15000);
                con.setReadTimeout(14000);	        	
	 
	            in =  con.getInputStream();
	            bitmap = BitmapFactory.decodeStream(in);
	            in.close();


	        } catch (Exception e) {
	             Log.e("ERRO: ","Could not load Bitmap from: " + url + " " + e.getMessage());	        	
	        }	 
	        return bitmap;
	    }
	   
	   
	  /**
	   * Only spaces are percent-encoded. Any failure, including content that is not returned as an
	   * InputStream, is printed and gives null.
	   */
	  public static Bitmap LoadImageFromWebOperations(String url) {
		   Bitmap bitmap= null;
		   try {
		         String encodedurl=url.replace(" ","%20");
		         InputStream is = (InputStream) new URL(encodedurl).getContent();
		         bitmap = BitmapFactory.decodeStream(is);		          
		   } catch (Exception e) {
		         e.printStackTrace();
		   }
		   return bitmap;
		}
	
	/**
	 * Saves the file into the images folder, named fileName or, when fileName is null, the name taken
	 * from the URL. An existing file with that name is overwritten. Returns the absolute path, or
	 * null on any error or a status other than 200.
	 */
	public static String downloadFile(String fileURL, String fileName){
		
			try{
				fileURL = fileURL.replace(" ","%20"); //fix average site url bugs, just replace spaces for the encoded character 
				if(fileName == null){		
					fileName = ImageUtil.getFileNameFromUrl(fileURL);
				}
        		
        		URL url = new URL(fileURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("GET");                

                int responseCode = conn.getResponseCode();
                if ( responseCode == HttpURLConnection.HTTP_OK ) {
	                InputStream is = conn.getInputStream();
	                File file = new File(DirUtil.getImagesFolder(), fileName);
	                
	                FileOutputStream fos = new FileOutputStream(file);                	
	                byte[] buffer = new byte[1024];
	                int count = 0;
	                
	                try{
		                while ( (count = is.read(buffer)) != -1 ) {
		                	fos.write(buffer, 0, count);
		                	// Flushes after every 1 KiB chunk written.
		                	fos.flush();                	
		                }
	                }
	                finally{
		                 // A failure while closing the file is ignored, so the path is still
		                 // returned.
		                 try{ fos.close(); } catch(Exception ex){}               	
	                }                	
	                return file.getAbsolutePath(); //retorna o caminho do arquivo
                }
                else{
                	Log.e("ERRO", "Error downloading file: " + fileURL + "  Error code:" + responseCode);
                }        	                
			}
			catch (Exception e) {
				Log.e("ERRO", "Error downloading file: " + fileURL + " " + e.getMessage());				
			}
			
			return null;
	}

	
	/**
	 * Sends a request to urlServer + myurl and returns the response lines joined with no
	 * separator. For POST, the body is built as name=value pairs joined by '&', with only the
	 * values URL-encoded. For example, names {"a","b"} and values {"x y","1"} give "a=x+y&b=1".
	 * paramValue needs at least as many entries as paramName. For GET, the parameters are ignored.
	 * Every exception, including the IOException getInputStream throws for an error status, is
	 * caught and returned as "ERRO:" plus its message.
	 */
	public static String downloadUrl(String myurl,String [] paramName,String [] paramValue,int readTimeout,int connectTimeout,String Method) throws IOException {
        String paramsString = "";
        String strResult = "";

        try { 
        	
        	//Preparing params
        	if(Method.equals("POST") && paramName !=null){
	        	for(int i=0;i<paramName.length;i++){
	        		if(paramsString !=""){
	        			paramsString+="&";
	        		}
	        		paramsString += paramName[i] + "=" + URLEncoder.encode(paramValue[i], "UTF-8"); //just encoding param value
	        	}
        	}
        	
        	Scanner inStream;
            URL url = new URL(urlServer + myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(readTimeout);
            conn.setConnectTimeout(connectTimeout);
            conn.setRequestProperty("Authorization", "<AUTHORIZATION_TOKEN>");
            // Three-letter ISO 639 language code of the device default locale, for example "por"
            // or "eng".
            conn.setRequestProperty("language", java.util.Locale.getDefault().getISO3Language());
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod(Method);
            conn.setDoOutput(Method.equals("POST"));
            
            if(Method.equals("POST")){
            	// Fixed-length streaming sends Content-Length up front without buffering the body;
            	// the count must equal the bytes the PrintWriter writes, and both use the default
            	// charset.
            	conn.setFixedLengthStreamingMode(paramsString.getBytes().length);
            	conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");            
                //send the POST out
            	PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(paramsString);
                // Closing the writer flushes the body, which must be fully sent before
                // getInputStream reads the response.
                out.close();
            }       
            
            strResult = "";
            inStream = new Scanner(conn.getInputStream());
            
            // nextLine strips line terminators, so a multi-line body comes back as one line.
            while(inStream.hasNextLine()){
            	strResult+=(inStream.nextLine());
            }
            
            inStream.close();
            
        } 
        catch (Exception e) {        	
            Log.e("ERRO-DOWNLOAD-URL", "Erro:" + e.getMessage());
            strResult = "ERRO:" + e.getMessage();
        }
        
        return strResult;
    }
	
	/**
	 * POST with a 10 s read and 15 s connect timeout.
	 */
	public static String downloadUrl(String myurl,String [] paramName,String [] paramValue) throws IOException {
        return downloadUrl(myurl,paramName,paramValue,TIMEOUT_INTERVAL,TIMEOUT_INTERVAL + 5000,"POST");        
    }
	
	public static String downloadUrl(String myurl,String [] paramName,String [] paramValue,int readTimeout,int connectTimeout) throws IOException {
        return downloadUrl(myurl,paramName,paramValue,readTimeout,connectTimeout,"POST");        
	}
	
	/**
	 * GET with no parameters and the same default timeouts.
	 */
	public static String sendGet(String myurl) throws IOException {
        return downloadUrl(myurl,null, null, TIMEOUT_INTERVAL, TIMEOUT_INTERVAL + 5000,"GET");       
    }

	/**
	 * Sends json as a UTF-8 body to urlServer + myurl and reads the response the same way as
	 * downloadUrl. Any exception is returned as "ERRO:" plus its message.
	 */
	public static String postJSON(String myurl, String json) throws IOException {
		Scanner inStream;
		String strResult = "";
		try {
			URL url = new URL(urlServer + myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIMEOUT_INTERVAL);
			conn.setConnectTimeout(TIMEOUT_INTERVAL + 5000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Authorization", "<AUTHORIZATION_TOKEN>");
			conn.connect();
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(json);
			writer.close();
			os.close();
			strResult = "";
			inStream = new Scanner(conn.getInputStream());
			while (inStream.hasNextLine()) {
				strResult += (inStream.nextLine());
			}

			inStream.close();

		} catch (Exception e) {
			Log.e("ERRO-DOWNLOAD-URL", "Erro:" + e.getMessage());
			strResult = "ERRO:" + e.getMessage();
		}

		return strResult;
	
	}
	
	
	/**
	 * Posts the image at filePath to the full url given, which is not prefixed with urlServer. The
	 * image is re-encoded through getPic, so it is downscaled and rotated, then compressed as JPEG
	 * at quality 50. The response lines are each followed by "\n". A missing file gives "File not
	 * found", and an exception gives "ERRO;" plus its message, with a semicolon rather than the
	 * colon used by downloadUrl and postJSON.
	 */
	public  static String uploadFileHandler(String url, String filePath) throws IOException {
				
		try 
		{
			File fileTest = new File(filePath);
			
			if(fileTest.exists())
			{
		        // The body is "--" boundary CRLF, a part header, an empty line, the JPEG bytes,
		        // CRLF, then "--" boundary "--" CRLF. There is one part named "qqfile" and it
		        // carries no Content-Type of its own.
		        String boundary =  "*****";
		        String lineEnd = "\r\n";
		        String twoHyphens = "--";
	    		
				Bitmap bitmapOrg = Config.getPic(filePath); //get & resize bitmap from path
				ByteArrayOutputStream bao = new ByteArrayOutputStream();				
				bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 50, bao);
				
				byte[] data = bao.toByteArray();
	            
	            // Takes the last path segment as the upload name: "/a/b/JPEG_1.jpg" gives
	            // "JPEG_1.jpg", and a path with no "/" is used whole.
	            String[] partName = filePath.split("/");
	            Integer maxIndex = partName.length;
	            String attachmentFileName = partName[maxIndex-1];
	            
	    		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();;
	            conn.setUseCaches(false);
	            conn.setDoOutput(true);
	            conn.setRequestMethod("POST");
	            conn.setRequestProperty("Connection", "Keep-Alive");
	            conn.setRequestProperty("Cache-Control", "no-cache");
	            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
	            conn.setRequestProperty("Authorization", "<AUTHORIZATION_TOKEN>");
	            
	            // writeBytes keeps only the low 8 bits of each char, so the header text, including
	            // the file name, goes out as single bytes.
	            DataOutputStream request = new DataOutputStream(conn.getOutputStream());
	            request.writeBytes(twoHyphens + boundary + lineEnd);
	            request.writeBytes("Content-Disposition: form-data; name=\"qqfile\";filename=" + "\"" + attachmentFileName + "\"" + lineEnd);
	            request.writeBytes(lineEnd);            
	            request.write(data); 
	            request.writeBytes(lineEnd);
	            request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
	            request.flush();
	            request.close();
	            
	            InputStream responseStream = new  BufferedInputStream(conn.getInputStream());

	            BufferedReader responseStreamReader =  new BufferedReader(new InputStreamReader(responseStream));

	            String line = "";
	            StringBuilder stringBuilder = new StringBuilder();

	            while ((line = responseStreamReader.readLine()) != null) {
	                stringBuilder.append(line).append("\n");
	            }
	            
	            responseStreamReader.close();

	            String response = stringBuilder.toString();
	            responseStream.close();
	            conn.disconnect();
	            return response;
			}			
        }
		catch(Exception ex){
			Log.e("ERRO-DOWNLOAD-URL","Message: " + ex.getMessage());
			return "ERRO;" + ex.getMessage();
		}
		
		return "File not found";
	}		
	

}

/*
 * Routes every link the WebView tries to follow. Phone and mail links go to the dialer and mail
 * apps, and pages on the configured base host stay in the WebView. Other hosts open in an outside
 * app, and base-host document downloads go through DownloadAndOpenPdfTask. That task fetches the
 * file on a background thread into tmp.pdf inside the activity's tmpFolder. Then, on the UI
 * thread, it opens the same path (external storage /pdf/tmp.pdf, as MainActivity builds it) with a
 * PDF viewer, or offers to search the store for one if none is installed.
 */
package com.torrolia.aystl_4026;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public class AYSWebViewClient extends WebViewClient {
	/**
	 * Supplies the resources, the tmpFolder download target, and the context for starting intents
	 * and showing toasts and dialogs.
	 */
	MainActivity activity;
	
	public AYSWebViewClient(MainActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Returning true tells the WebView the link was handled here and must not be loaded; only
	 * internal pages return false.
	 */
	@Override
    public boolean shouldOverrideUrlLoading(WebView view,  String url){
        
        //Les cas spécifiques
        if(url.startsWith("tel:")){
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            activity.startActivity(intent);
        }else
        if(url.startsWith("mailto:")){
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            activity.startActivity(intent);
        }else{
        	//detection de l'URL pour routage interne ou externe
        	try {
				URL parsedURL = new URL(url);
				if(parsedURL.getHost().equals(activity.getResources().getString(R.string.baseurl))){
					// Both words only need to appear somewhere in the path, in any order:
					// /docs/12/download is downloaded, while /docs/12 stays in the WebView.
					if(parsedURL.getPath().contains("docs") && parsedURL.getPath().contains("download")){
						// The download runs off the UI thread, and the method still returns true,
						// so the WebView stays on the current page.
						try {
							//on lance le download en local
				        	new DownloadAndOpenPdfTask().execute(url);
						}catch (Exception e) {
							e.printStackTrace();
						}	
					}else{
						//page interne : la webview la charge
						return false;
					}
				}else{
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(i);
				}
			} catch (MalformedURLException e) {
				//impossible de lire l'url, affichage d'un toast erreur
				Toast.makeText(activity, "Erreur lors du chargement de la page", Toast.LENGTH_SHORT).show();
			}
        }
        // Reached for tel, mailto, external, download and unparsable links.
        return true;
    }
	
	/**
	 * A URL string goes in, no progress is reported, and a Boolean success value comes out to
	 * drive onPostExecute.
	 */
	private class DownloadAndOpenPdfTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... strings) {
			Boolean result = true;
			String url = strings[0];
	        try {
	        	DefaultHttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
	            HttpGet request = new HttpGet(url);
	            
	            HttpResponse response = httpClient.execute(request);
	            // Any status other than 200 counts as failure and nothing is written, so an
	            // earlier tmp.pdf stays in place.
	            if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
	            	return false;
	            }
	            HttpEntity entity = response.getEntity();
	            InputStream fileInput = entity.getContent();

	            // Every download reuses the same file name, so each new PDF overwrites the
	            // previous one.
	            File tmpFile = new File(activity.tmpFolder, "tmp.pdf");

	            try {
	            	// A failure here is only printed, because the FileOutputStream below creates
	            	// or truncates the file anyway.
	            	tmpFile.createNewFile();
	            } catch (IOException e1) {
	                e1.printStackTrace();
	            }
	             
	            
	            FileOutputStream out = new FileOutputStream(tmpFile);
	            try {
	                byte[] buf = new byte[1024];
	                int len;
	                
	                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
	                while((len = fileInput.read(buf)) > 0){
	                    out.write(buf,0,len);
	                }
	            } finally {
	                // Both streams are closed even if a read or write throws; that exception then
	                // reaches the outer catch and the task reports false.
	                out.close();
	                fileInput.close();
	            }
	        }catch (Exception e){
	            result = false;
	        }
			return result;
		}
		
		
		/**
		 * Runs on the UI thread after doInBackground, so it can start activities and show toasts.
		 */
		protected void onPostExecute(Boolean downloaded){
	        if (!downloaded){
	        	String errorMessage = activity.getResources().getString(R.string.error_pdf);
	        	Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
	        }else{
	            File pdfFile = new File(Environment.getExternalStorageDirectory()+"/pdf/tmp.pdf");
	            Intent intent = new Intent();
	            intent.setAction(Intent.ACTION_VIEW);
	            // Typing the data as application/pdf lets the system pick an installed PDF viewer.
	            intent.setDataAndType(Uri.fromFile(pdfFile),"application/pdf");
	            try{
	                activity.startActivity(intent);
	            }catch (ActivityNotFoundException e){
	                String errorMessage = activity.getResources().getString(R.string.no_pdf);
	                // No installed app handles the intent, so the dialog explains this and offers
	                // to find a viewer.
	                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
	                dialogBuilder.setMessage(errorMessage);
	
	                //Lorsque l'on clique sur OK, on redirige le visiteur sur le store de google afin de télécharger un lecteur PDF
	                dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
	                    public void onClick(DialogInterface dialogInterface, int which){
	                        String str = "market://search?q=adobe pdf reader";
	                        // Tries the store app's market: scheme first; if no app handles it,
	                        // falls back to the store's web search page in a browser.
	                        try{
	                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)));
	                            dialogInterface.dismiss();
	                        }catch (ActivityNotFoundException notFoundException){
	                            str = "http://play.google.com/store/search?q=adobe pdf reader";
	                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)));
	                        }
	                        dialogInterface.dismiss();    
	                    }
	
	                });
	
	                //Si l'utilisateur ne souhaite pas télécharger le lecteur.
	                dialogBuilder.setNegativeButton("Annuler", new DialogInterface.OnClickListener(){
	                    public void onClick(DialogInterface dialogInterface, int which){
	                        dialogInterface.dismiss();
	                    }
	                });
	                dialogBuilder.create();
	                dialogBuilder.show();
	
	            }catch(Exception e){
	                // Any other failure while launching the viewer reuses the download error
	                // message.
	                String errorMessage = activity.getResources().getString(R.string.error_pdf);
	                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
	            }
	        }
		}
	}
}

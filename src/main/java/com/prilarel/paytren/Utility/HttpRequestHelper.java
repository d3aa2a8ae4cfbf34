/*
 * Sends HTTPS requests to a server address resolved by ApiClient2.serverUrl and returns the
 * response body as a string. sendFormRequest posts URL-encoded name/value pairs, while
 * sendJsonRequest posts a JSON string either plainly or Base64-encoded and passed through
 * AppUtils.shift, and can reverse that on the response. Both methods pin trust to a single bundled
 * CA certificate when the URL contains one of two decoded markers. Both store their result in the
 * static lastResponse, which is also what they return when a certificate or key-store step fails.
 */
package com.prilarel.paytren.Utility;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.prilarel.paytren.R;
import com.prilarel.paytren.model.CashbackItem;
import com.prilarel.paytren.model.TextDecoder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import cz.msebera.android.httpclient.NameValuePair;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestHelper {
    int retryCount = 0;
    /**
     * Static, so one value is shared by every instance and by both request methods; a later call
     * from anywhere overwrites it.
     */
    static String lastResponse;
    XorStringCodec settings = new XorStringCodec();

    /**
     * The type selects how the connection is opened: 2 opens the URL as given, and 1 first appends
     * the encoded pairs to it; value must not be null because buildQueryString iterates it.
     */
    public String sendFormRequest(Context context, String url, int type, List<NameValuePair> value){
        url = ApiClient2.serverUrl(url);
        HttpsURLConnection connection = null;
        try {
            if(type == 2){
                connection = (HttpsURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(CashbackItem.decodeString(""));
            }else if(type == 1){
                // For type 1 the same pairs appear both in the URL and, further down, in the
                // request body.
                url+=TextDecoder.decode("")+buildQueryString(value);
                connection = (HttpsURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(CashbackItem.decodeString(""));
            }
            // Custom trust is set up only for URLs containing either marker; any other URL keeps
            // the platform's default trust.
            if(url.contains(CashbackItem.decodeString("")) || url.contains(TextDecoder.decode("")) ){
                // Load CAs from an InputStream
                // (could be from a resource or ByteArrayInputStream or ...)
                CertificateFactory cf = CertificateFactory.getInstance(CashbackItem.decodeString(""));

                // The first raw certificate is the default, and the second replaces it when the
                // URL contains the second marker, so exactly one CA is pinned.
                InputStream caInput = context.getResources().openRawResource(R.raw.__mytreni_com);
                if(url.contains(TextDecoder.decode(""))){
                    caInput = context.getResources().openRawResource(R.raw._paytren_co_id);
                }
                Certificate ca;
                try {
                    ca = cf.generateCertificate(caInput);
                    System.out.println(CashbackItem.decodeString("")+((X509Certificate) ca).getSubjectDN());
                } finally {
                    // Closing in finally releases the raw resource even when the certificate
                    // cannot be parsed.
                    caInput.close();
                }


                // Create a KeyStore containing our trusted CAs
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                // Loading with null stream and password creates an empty store, which KeyStore
                // requires before setCertificateEntry can be called.
                keyStore.load(null, null);
                keyStore.setCertificateEntry(TextDecoder.decode(""), ca);

                // Create a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(keyStore);

                // Create an SSLContext that uses our TrustManager
                SSLContext sslContext = SSLContext.getInstance(CashbackItem.decodeString(""));
                sslContext.init(null, tmf.getTrustManagers(), null);

                // The trust manager is built from a store holding only this CA, so the connection
                // accepts only server chains that lead to it.
                connection.setSSLSocketFactory(sslContext.getSocketFactory());
            }
            // 5*60*1000 is 300000 ms, a five-minute limit for connecting and for each read.
            connection.setReadTimeout(5*60*1000);
            connection.setConnectTimeout(5*60*1000);

            connection.setDoInput(true);
            connection.setDoOutput(true);

            // Opening the output stream with doOutput set sends the request, so the method and
            // socket factory must be set before this point.
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, TextDecoder.decode("")));

            writer.write(buildQueryString(value));
            writer.flush();
            writer.close();
            os.close();

            connection.connect();

            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            // readLine strips each line terminator and a carriage return is appended in its place,
            // so a body "a\nb" becomes "a\rb\r".
            while((line = rd.readLine()) != null) {
                System.out.println(TextDecoder.decode("")+line);
                response.append(line);
                response.append('\r');
            }
            rd.close();
            lastResponse = response.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }catch (UnknownHostException e){
            e.printStackTrace();
            return CashbackItem.decodeString("");
        } catch (ConnectTimeoutException e){
            System.out.println(TextDecoder.decode(""));
            return CashbackItem.decodeString("");
        } catch (IOException e) {
            e.printStackTrace();
            return TextDecoder.decode("");
        }catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return lastResponse;
    }

    /**
     * Option selects the body format and whether the response is decoded: 0 plain JSON, 1 Base64,
     * 2 shifted Base64 with the response reversed, 3 shifted Base64 with the response returned
     * raw; type 2 and 1 pick between two decoded request methods.
     */
    public String sendJsonRequest(Context context, String url, int type, String value, int option){
        url = ApiClient2.serverUrl(url);
        try{
            try{
                // Re-serializing through JSONObject normalizes the text; if the value is not a
                // JSON object, the exception is only printed and the original string is sent
                // unchanged.
                JSONObject obj = new JSONObject(value);
                value = obj.toString();
            }catch (JSONException e) {
                e.printStackTrace();
            }

            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();

            // Same single-CA pinning as in sendFormRequest, keyed on the same URL markers and raw
            // resources.
            if(url.contains(CashbackItem.decodeString("")) || url.contains(TextDecoder.decode("")) ){
                // Load CAs from an InputStream
                // (could be from a resource or ByteArrayInputStream or ...)
                CertificateFactory cf = CertificateFactory.getInstance(CashbackItem.decodeString(""));

                InputStream caInput = context.getResources().openRawResource(R.raw.__mytreni_com);
                if(url.contains(TextDecoder.decode(""))){
                    caInput = context.getResources().openRawResource(R.raw._paytren_co_id);
                }
                Certificate ca;
                try {
                    ca = cf.generateCertificate(caInput);
                    System.out.println(CashbackItem.decodeString("")+((X509Certificate) ca).getSubjectDN());
                } finally {
                    caInput.close();
                }


                // Create a KeyStore containing our trusted CAs
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                keyStore.load(null, null);
                keyStore.setCertificateEntry(TextDecoder.decode(""), ca);

                // Create a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(keyStore);

                // Create an SSLContext that uses our TrustManager
                SSLContext ssl = SSLContext.getInstance(CashbackItem.decodeString(""));
                ssl.init(null, tmf.getTrustManagers(), null);

                connection.setSSLSocketFactory(ssl.getSocketFactory());
            }

            connection.setReadTimeout(5*60*1000);
            connection.setConnectTimeout(5*60*1000);
            // A request header is set before the method and body so it goes out with the request.
            connection.setRequestProperty(TextDecoder.decode(""), CashbackItem.decodeString(""));


            if(type == 2){
                connection.setRequestMethod(TextDecoder.decode(""));
            }else if(type == 1){
                connection.setRequestMethod(CashbackItem.decodeString(""));
            }

            connection.setDoInput(true);
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, TextDecoder.decode("")));

            // Base64.DEFAULT inserts line breaks into long output and ends it with a newline, and
            // those characters are part of what gets shifted and written.
            String encodeddata = Base64.encodeToString(value.getBytes(CashbackItem.decodeString("")), Base64.DEFAULT);
            System.out.println(encodeddata);
            // The shift is applied for options 2 and 3, or when the resolved URL is empty, before
            // the option chooses what to write.
            if(url.equalsIgnoreCase("") || option == 2 || option == 3){
                encodeddata= AppUtils.shift(encodeddata,-2);
                Log.d(TextDecoder.decode(""), encodeddata);

            }
            // options 2 and 3 send the shifted Base64 body, 0 the plain JSON, 1 the Base64 body
            if(option == 2 || option == 3){
                writer.write(encodeddata);
            }else if(option == 0){
                writer.write(value);
            }else if(option == 1){
                writer.write(encodeddata);
            }

            // An option outside 0 to 3 matches no branch, so the request is sent with an empty
            // body.
            writer.flush();
            writer.close();
            os.close();

            connection.connect();

            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer response = new StringBuffer();
            while((line = rd.readLine()) != null) {
                System.out.println(CashbackItem.decodeString("")+line);
                response.append(line);
                response.append('\r');
            }
            rd.close();
            String result = response.toString();
            // Only option 2 (or an empty resolved URL) reverses the response by shifting by -2 and
            // Base64-decoding it; option 3 returns the raw text.
            if(url.equalsIgnoreCase("") || option == 2){
                String shifted = AppUtils.shift(result,-2);
                Log.d("", TextDecoder.decode("")+shifted);
                try {
                    // Base64.decode throws IllegalArgumentException on malformed input, such as a
                    // plain error page, and that case is reported to FirebaseCrash together with
                    // the raw response.
                    byte[] data = Base64.decode(shifted, Base64.DEFAULT);
                    result = new String(data, CashbackItem.decodeString(""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    FirebaseCrash.report(new Exception(e.getMessage()+TextDecoder.decode("")+result));
                    return CashbackItem.decodeString("");
                }catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    FirebaseCrash.report(new Exception(e.getMessage()+TextDecoder.decode("")+result));
                    return CashbackItem.decodeString("");
                }
            }
            // On success lastResponse is updated and returned, so the next failing setup in either
            // method will return this value.
            lastResponse = result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }catch (UnknownHostException e){
            e.printStackTrace();
            return TextDecoder.decode("");
        } catch (ConnectTimeoutException e){
            System.out.println(CashbackItem.decodeString(""));
            return TextDecoder.decode("");
        } catch (IOException e) {
            e.printStackTrace();
            return CashbackItem.decodeString("");
        }catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return lastResponse;
    }

    /**
     * Joins the pairs in list order, URL-encoding each name and value; an empty list yields an
     * empty string.
     */
    private String buildQueryString(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params)
        {
            // The joiner goes between pairs only, so there is none before the first pair and none
            // after the last.
            if (first)
                first = false;
            else
                result.append(TextDecoder.decode(""));
            result.append(URLEncoder.encode(pair.getName(), CashbackItem.decodeString("")));
            result.append(TextDecoder.decode(""));
            // A null value is encoded as an empty string, so a pair with a null value ends right
            // after its separator.
            result.append(URLEncoder.encode(pair.getValue()==null?"":pair.getValue(), CashbackItem.decodeString("")));
        }

        return result.toString();
    }
}

/*
 * Sends one HTTPS request to the server and returns the reply parsed as a `JSONObject`. The
 * address is a base taken from the `dochodok.server` system property, a fixed path prefix and the
 * caller's action. GET reads the body directly. POST first writes the parameters and reads the
 * body only on HTTP 200. The raw text and the parsed result live in static fields shared by every
 * instance, so a call that sets neither, such as an unknown method, parses whatever text an
 * earlier call left. An I/O failure yields a fixed JSON object under the key `bez_pripojenia`, and
 * unparsable text yields null.
 */
package sk.talnebex.dochodok.ServerCommunication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser
{
    static InputStream inputStream = null;
    static JSONObject jObj = null;
    static String json = "";
    static OutputStream outputStream = null;
    HttpsURLConnection urlConnection = null;

    public JSONObject getJSONFromUrl(String action, String requestMethod, String urlParams) throws MalformedURLException, URISyntaxException
    {
        /** Server (nastavenie dochodok.server) a adresar dokumentov na serveri **/
        String urlAddress = System.getProperty("dochodok.server", "https://www.server.example") + "/msporitel/android/1.0.62/" + action;

        URL url = new URL(urlAddress);
        /** Pred odoslanim POST alebo GET pozziadavky musime spravit enkode URI **/
        URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
        url = uri.toURL();

        /** HostnameVerifier pre pripajanie na server cez IP adresu: certifikat musi patrit menu servera **/
        HostnameVerifier hostnameVerifier = new HostnameVerifier()
        {
            @Override
            public boolean verify(String hostname, SSLSession session)
            {
                if ((hostname.equals("203.0.113.10")))
                {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify("www.server.example", session);
                }
                return false;
            }
        };

        try
        {
            urlConnection = (HttpsURLConnection) url.openConnection();

            /** HostnameVerifier sa nastavuje iba ak adresa obsahuje IP adresu servera **/
            if (urlAddress.contains("203.0.113.10"))
            {
                urlConnection.setHostnameVerifier(hostnameVerifier);
            }

            /** Nastavenie casu pre pripojenie na server **/
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod(requestMethod);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            /** Pripojenie na server **/
            urlConnection.connect();

            /** Odoslanie GET alebo POST **/
            if (requestMethod.equals("GET"))
            {
                inputStream = urlConnection.getInputStream();
                try
                {
                    // The reader buffer is 8 characters. Every line gets a newline appended, which
                    // JSON parsing ignores.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"), 8);
                    StringBuilder stringBuilder = new StringBuilder();

                    String line = "null";
                    while ((line = reader.readLine()) != null)
                    {
                        stringBuilder.append(line + "\n");
                    }
                    inputStream.close();
                    json = stringBuilder.toString();
                }
                catch(Exception e)
                {
                    // Reading errors are rewrapped as `IOException` so the outer handler returns
                    // the offline JSON; `finally` disconnects either way.
                    throw new IOException(e);
                }
                finally
                {
                    if (urlConnection != null)
                    {
                        urlConnection.disconnect();
                    }
                }
            }
            else if (requestMethod.equals("POST"))
            {
                // The parameters are sent verbatim as the request body in UTF-8 and must already
                // be in `key=value&` form.
                outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(urlParams);
                writer.flush();
                writer.close();
                outputStream.close();

                if (urlConnection.getResponseCode() == urlConnection.HTTP_OK)
                {
                    try
                    {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"UTF-8"), 8);
                        StringBuilder stringBuilder = new StringBuilder();

                        String line = "null";
                        while ((line = reader.readLine()) != null)
                        {
                            stringBuilder.append(line + "\n");
                        }

                        json = stringBuilder.toString();
                    }
                    catch(Exception e)
                    {
                        throw new IOException(e);
                    }
                    finally
                    {
                        if (urlConnection != null)
                        {
                            urlConnection.disconnect();
                        }
                    }
                }
                else
                {
                    // A non-200 reply leaves empty text, which fails to parse, so the caller
                    // receives null.
                    json = "";
                }
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // `UnsupportedEncodingException` is an `IOException` caught first here, so `json`
            // keeps its previous value instead of the offline message.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // The connection or read failed, so a fixed object with key `bez_pripojenia` is
            // returned for the caller to detect.
            json = "{\"bez_pripojenia\":\"Pripojenie na server nie je dostupné.\"}";
        }

        try
        {
            // Any text that is not a JSON object, including empty text, ends as null.
            jObj = new JSONObject(json);
        }
        catch (JSONException e)
        {
            jObj = null;
        }
        return jObj;
    }
}

/*
 * Loads the chat's images from a zip on the class path on its own thread, and fills the applet's
 * image cache, size table and image order. The constructor starts the thread only when a zip name
 * is given. Otherwise it reads only the size table from the host URL, on the caller's thread. run
 * reads the entries in order: the two named text entries go to parseSizeTable and readImageOrder,
 * and each other entry becomes a cached image. Whether or not the zip could be read, run ends the
 * same way: if no size table was parsed it falls back to the one at the URL, then it refreshes the
 * window manager.
 */
package pl.wp.czat.applet;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class GifZipLoader extends Thread
{

    /**
     * Receives everything this loader produces: cached images, the imagesReady flag, the
     * background fields, the attributes size table and the image order.
     */
    private ChatApplet applet;
    private String zipName;
    private int loadedSize;
    private ProgressBarCanvas progressListener;
    /**
     * Set only by parseSizeTable and read at the end of run to decide on the URL fallback; a table
     * with lines logged as bad still counts as loaded.
     */
    private boolean sizesLoaded = false;  // true after the size table gets loaded

    public GifZipLoader(ChatApplet applet, String zip, boolean nocache)
    {
        // nocache nie jest uzywane
        this.applet = applet;
        zipName = zip;
	// The thread gets a name only in debug mode, which makes it easy to find in thread dumps.
	if (ChatConfig.debugFlag)
			setName("GifZipLoader");
        ChatApplet.debugLog("Zipy są tu :" + zip);
        // With no zip name the thread is never started, so no images are loaded and this object
        // never refreshes the window manager; only the URL size table is tried, synchronously.
        if (zipName == null || zipName.length() == 0) {
            ChatApplet.debugLog("GZL: Uwaga: nie znam nazwy zipa z gifami, probuje wczytac rozmiary");
            loadSizesFromUrl();
        } else {
            progressListener=null;
            // Called last, after zipName is assigned, because run reads it on the new thread.
            start();
        }
    }

	public final void run()
    {
        // One tracker serves the whole run and each image gets the next id from counter;
        // waitForAll below waits on every image added so far, and the earlier ones are already
        // complete.
        MediaTracker mediatracker = new MediaTracker(applet);
        int counter = 0;
        try {
            // The zip is looked up through the context class loader, so zipName is a resource
            // path, not a URL.
            InputStream inputstream = Thread.currentThread().getContextClassLoader().getResourceAsStream(zipName);
            loadedSize = ChatConfig.zipGifSize;
            if (progressListener != null) {
                progressListener.start(loadedSize, "Chwileczkę, wczytuję obrazki...");
            }
            // Without the zip, the catch below leads on to the URL size fallback and the list
            // refresh at the end of run.
            if (inputstream == null) {
                ChatApplet.debugLog("No zip found.");
                throw new FileNotFoundException(zipName);
            }  //else stream is a zipped gif file
            ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(inputstream));
            ZipEntry zipentry;
            int i = 0;
            while ((zipentry = zipinputstream.getNextEntry()) != null) {
                // Running progress value: each entry adds its compressed size plus a fixed 130.
                i += 130 + zipentry.getCompressedSize();
                if (progressListener != null)
                    progressListener.setProgress(i);

                // Uncompressed length; the exact-length reads further down take this many bytes.
                int k = (int)zipentry.getSize();
                String s = zipentry.getName();
                InputStream entrystream = zipinputstream;
                // A size kept in a data descriptor is unknown (-1) here, so the entry is read
                // whole first.
                if (k < 0) {
                    ByteArrayOutputStream entrybytes = new ByteArrayOutputStream();
                    byte buffer[] = new byte[4096];
                    for (int n; (n = zipinputstream.read(buffer)) != -1; )
                        entrybytes.write(buffer, 0, n);
                    k = entrybytes.size();
                    // From here on entrystream and k both describe the buffered copy, so the reads
                    // below work the same way for known and unknown sizes.
                    entrystream = new ByteArrayInputStream(entrybytes.toByteArray());
                }

                if ("rzm.txt".equals(s)) {  // informacje o rozmiarach gifow
                    parseSizeTable(entrystream, k);
                    // continue skips image creation, so neither text entry is ever cached as an
                    // image.
                    continue;
                }
                if ("kolejnosc.txt".equals(s)) {  // informacje o kolejnosci wczytywanych obrazkow
                    // Goes into ChatApplet's static imageOrder, which ImageGridWindow reads for
                    // the grid size and the tag names.
                    applet.imageOrder = readImageOrder(entrystream, k);
                    continue;
                }
                // obrazek - nazwa bez rozszerzenia
                int dot = s.lastIndexOf('.');
                // Only the last dot counts: "smile.gif" becomes "smile", "a.b.gif" becomes "a.b",
                // and a name without a dot is kept whole as the cache key.
                if (dot != -1)
                    s = s.substring(0, dot);
                byte imageData[] = new byte[k];
                // Loops because a single read may return fewer bytes than were asked for.
                for (int read = 0; read != k; read += entrystream.read(imageData, read, k - read)) {
                }
                Image image = Toolkit.getDefaultToolkit().createImage(imageData);
                mediatracker.addImage(image, counter++);
                try {
                    // Waiting here means each image is fully loaded before it is cached, so its
                    // width and height can be read just below.
                    mediatracker.waitForAll();
                }
                catch(InterruptedException e)
                {
                    // An interrupt is only logged; the image is still cached, possibly incomplete.
                    ChatApplet.debugLog("GZL: run(): hmmm... wyjatek:");
                    ChatApplet.logException(e);
                }
                applet.cacheImage(s, image);
                // Seeing the "index" image flips imagesReady, whatever entries are still to come.
                if ("index".equals(s))  // znaczy ze index zostal juz zaladowany
                    applet.imagesReady = true;
                // The image whose name matches the configured special name becomes the main
                // background, and its size is copied into the applet next to it.
                if (ChatConfig.specialImageName != null && ChatConfig.specialImageName.equals(s)) {
                    applet.mainBackgroundWidth = image.getWidth(null);
                    applet.mainBackgroundHeight = image.getHeight(null);
                    applet.mainBackground = image;
                    applet.mainBackgroundLoaded = true;
                    applet.backgroundChanged = true;
                }
            }
            zipinputstream.close();
        }
        catch(Exception e)
        {
            // Any failure, a missing zip included, ends the loop early; images cached before it
            // stay, and control continues to the fallback below.
            ChatApplet.debugLog("GZL: Wyjatek: "+e);
        }

        if(!sizesLoaded)  // rozmiary nie wczytane z zipa - probujemy z URL
            loadSizesFromUrl();

        // Reached on every path out of run, so open windows redraw with whatever was loaded.
        if(applet.windowManager != null)
            applet.windowManager.refreshAll();
    }

  //*********************** Methods ***********************

    private final void loadSizesFromUrl()
    {
        // Builds the size-table address from ChatConfig.hostUrl and hands the response to
        // parseSizeTable; every failure is only logged.
        URL url;
        String fname;  // nazwa pliku z rozmiarami

        // hostUrl is joined as is, so it must end with a separator for "gify/rzm.txt" to land
        // under it.
        if(ChatConfig.hostUrl.length() != 0)
        	fname = ChatConfig.hostUrl + "gify/rzm.txt";
        else {
        	ChatApplet.debugLog("Uwaga: parametr zawierający nazwę pliku z rozmiarami nie podany");
        	return;
        }

        try {
            url = new URL(fname);
            URLConnection con = url.openConnection();
            // Allows a cached copy of the size table to be used.
            con.setUseCaches(true);
            InputStream inputstream = con.getInputStream();
            // getContentLength is -1 when the server sends no length, and parseSizeTable then
            // returns without reading anything.
            parseSizeTable(inputstream, con.getContentLength());
            inputstream.close();
        }
        catch(Exception other)
        {
            ChatApplet.debugLog("Uwaga: nie powiodła się druga próba wczytania rozmiarów obrazków ("+fname+
            ") "+ other);
        }
    }

    /**
     * Parses lines of the form name:width:height into applet.attributes; "smile:20:18" gives the
     * word "smile", a colon, 20, a colon, 18 and an end of line, which stores Dimension(20, 18)
     * under "smile".
     */
    private final void parseSizeTable(InputStream inputstream, int len)
    {
        // len must be the exact byte count, because the read loop below keeps going until that
        // many bytes have arrived.
        if(inputstream == null || len<=0)  // sprawdzam czy jest dostepny GifSizeFiles
        {
            ChatApplet.debugLog("GZL: setupImageSizes(): InputStream==null lub len<=0" );
            return;
        }
        try
        {
            StringBuffer imageNameSB;  // Utworzenie StringBuffer
            int complete_more_bytes=0, rysX=0, rysY=0, stan = 0;

            byte data[] = null;
            data = new byte[len];
            for(;complete_more_bytes != len;)
            {
                int l = inputstream.read(data, complete_more_bytes, len - complete_more_bytes);
                complete_more_bytes += l;
            }
            // The bytes are decoded with the platform's default charset, since the reader is given
            // none.
            BufferedReader b_reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
            imageNameSB = new StringBuffer(20);
            StreamTokenizer tokenizer = new StreamTokenizer(b_reader);
            // init
            try
            {
                tokenizer.ordinaryChar((char)58);  // :
                // Line ends come back as TT_EOL tokens, and that token is what stores a finished
                // entry.
                tokenizer.eolIsSignificant(true);
                int token;
                // An entry is stored only at an end of line, so a last line with no trailing
                // newline is not stored.
                while( ( token= tokenizer.nextToken() ) != StreamTokenizer.TT_EOF )
                {
                    tokenizer.wordChars((char)95,(char)95); /* "_" */
                    tokenizer.wordChars((char)47,(char)47); /* "/" */
                    // stan counts the colons seen on the current line: 0 while reading the name, 1
                    // for the width, 2 for the height.
                    switch(token)
                    {
                        case StreamTokenizer.TT_EOL: /* EOL */
                        {  // end of line
                            if(stan == 2)
                            {
                                // Width and height are not reset after storing, so each line must
                                // supply both fields again.
                                applet.attributes.put(imageNameSB.toString(),new Dimension(rysX,rysY)); // finalize
                                imageNameSB.setLength(0);
                                stan = 0;
                                continue;
                            }
                            // lineno has already moved past the end of line, hence the minus one
                            // to report the line that just ended.
                            ChatApplet.debugLog("GZL: setupImageSizes(): blad skladni w linii: " + (tokenizer.lineno()-1));
                            continue;
                        }

                        case StreamTokenizer.TT_NUMBER: /* Number */
                        {
                            if(stan == 0)  // w fazie obslugi nazwy ikony ;)
                            {
                                // Digits are parsed as numbers by default, so a name part such as
                                // "12" arrives as 12.0 and is appended as "12"; "12a" is built
                                // from 12 and then "a".
                                imageNameSB.append((int)tokenizer.nval);
                                continue;
                            }
                            if(stan == 1)
                            {
                                rysX = (int)tokenizer.nval;
                                continue;
                            }
                            if(stan == 2)
                            {
                                rysY = (int)tokenizer.nval;
                                continue;
                            }
                            ChatApplet.debugLog("GZL: setupImageSizes(): nieoczekiwana liczba: " + tokenizer.nval + " w polu nr. " + stan );
                            continue;
                        }

                        case StreamTokenizer.TT_WORD: /* Word */
                        {
                            if(stan == 0)  // w fazie obslugi nazwy ikony ;)
                            {
                                imageNameSB.append(tokenizer.sval);
                                continue;
                            }
                            ChatApplet.debugLog("GZL: setupImageSizes(): nieoczekiwane słowo: " + tokenizer.sval + " w polu nr. " + stan );
                            continue;
                        }

                        case 58: /* : */
                        {
                            // A third colon moves stan to 3, where numbers and words are only
                            // logged as unexpected.
                            stan++;
                            continue;
                        }
                        default:
                        {
                        ChatApplet.debugLog("GZL: setupImageSizes(): nieoczekiwany token '" + token + "' pole nr. " + stan );
                        continue;
                        }
                    }
                }
                // Set even when some lines were logged as bad; only an exception keeps it false.
                sizesLoaded = true;
            }
            catch(Exception strean_exception)
            {
            ChatApplet.debugLog("GZL: setupImageSizes(): Niestety, powstał wyjątek");
            ChatApplet.logException(strean_exception);
            }
        }
        catch(IOException e)
        {
            ChatApplet.debugLog("GZL: setupImageSizes(): wyjątek..." + e.getMessage());
            ChatApplet.logException(e);
        }
        catch(Exception other)
        {
            ChatApplet.debugLog("GZL: setupImageSizes(): dziwny wyjątek..." + other.getMessage());
            ChatApplet.logException(other);
        }
    }


    /**
     * Reads exactly len bytes and returns the lines up to the first empty line or the end, or null
     * when len is zero or less or no line was read; "8\n5\nsmile\n\nx" gives {"8", "5", "smile"}.
     */
    private final String[] readImageOrder(InputStream inputstream, int len) {
        if(len<=0)  // sprawdzam czy sa dane do wczytania
        {
            ChatApplet.debugLog("GZL: setupImageSizes(): InputStream==null lub len<=0" );
            return null;
        }
        String stringTab[] = null;
        Vector v = new Vector(100);
        try
        {
            int complete_more_bytes=0;

            byte data[] = null;
            data = new byte[len];
            for(;complete_more_bytes != len;)
            {
                int l = inputstream.read(data, complete_more_bytes, len - complete_more_bytes);
                complete_more_bytes += l;
            }
            BufferedReader b_reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
            try
            {
                String linia = null;
                // The first empty line ends the list, so anything after a blank line is dropped.
                while((linia = b_reader.readLine()) != null && linia.length() > 0)
                    v.addElement(linia);
            }
            catch(Exception strean_exception)
            {
            // Lines read before the exception stay in v and are still returned.
            ChatApplet.debugLog("GZL: kolejnoscGifow(): Niestety, powstał wyjątek");
            ChatApplet.logException(strean_exception);
            }
        }
        catch(IOException e)
        {
            ChatApplet.debugLog("GZL: kolejnoscGifow(): wyjątek..." + e.getMessage());
            ChatApplet.logException(e);
        }
        catch(Exception other)
        {
            ChatApplet.debugLog("GZL: kolejnoscGifow(): dziwny wyjątek..." + other.getMessage());
            ChatApplet.logException(other);
        }
        // post-parsing work - przeniesienie z vectora do String[]
        if(v.size() > 0)
        {
            // Copies the Vector into an array of exactly its size.
            stringTab = new String[v.size()];
             for(int i=0; i<stringTab.length; i++)
                 stringTab[i] = (String)v.elementAt(i);
            return stringTab;
        }
        return null;
    }
}

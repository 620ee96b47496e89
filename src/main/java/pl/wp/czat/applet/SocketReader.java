/*
 * Runs a thread that reads lines from the server reader and passes each one to the IrcConnection
 * as a ServerLine. End of stream, or an IOException while not stopped, sends a DisconnectRequest
 * instead. shutdown sets stopped and drops the client and reader references, which ends the loop.
 */
package pl.wp.czat.applet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InterruptedIOException;

public final class SocketReader extends Thread
  {
     private IrcConnection client;
     private BufferedReader reader;
     private boolean stopped = false;

     public SocketReader (final IrcConnection client,
         final BufferedReader reader)
       {
         this.client = client;
         this.reader = reader;
         if (ChatConfig.debugFlag)
           this.setName ("SocketListener");
       }

     @Override
     public final void run ()
       {
         boolean timed_out;
         String line;
         try
           {
             while (true)
               if (!this.stopped
                   && this.client.applet.settings.chatEnabledFlag)
                 {
                   timed_out = false;
                   try
                     {
                       line = this.reader.readLine ();
                     }
                   catch (final InterruptedIOException e)
                     {
                       timed_out = true;
                       line = null;
                     }
                   // A read timeout also leaves line null, so timed_out marks it. Only a null line
                   // without a timeout counts as end of stream.
                   if (!timed_out && null == line)
                     {
                       this.client.send (new DisconnectRequest (true));
                       this.shutdown ();
                     }
                   else
                     if (!this.stopped)
                       this.client.send (new ServerLine (line));
                 } // while ( !stopped && client.applet.settings.chatEnabledFlag
               else
                 break;
           }
         catch (final IOException ioe)
           {
             // After shutdown the read error is not logged and no second DisconnectRequest is
             // sent.
             if (!this.stopped)
               {
                 this.client.applet.debugLog ("Blad czytania z gniazdka serwera, rozlaczam...");
                 this.client.send (new DisconnectRequest (true));
               }
           }
         catch (final NullPointerException npe)
           {
             // ignorowany, watek konczy prace
           }
       }

     /**
      * Because the fields are nulled here, a run loop still reading or sending can throw
      * NullPointerException, which run catches and then ends.
      */
     public final void shutdown ()
       {
         this.stopped = true;
         this.client = null;
         this.reader = null;
       }
  }

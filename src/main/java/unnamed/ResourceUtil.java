package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import com.nokia.mid.sound.Sound;

/**
 * Full-screen canvas running the frame loop, plus the shared resource, random, sound and saved
 * state helpers. The root surface (the BaseGame subclass) hands out the surfaces to show.
 */
public abstract class ResourceUtil extends Canvas implements Runnable {
   /** Set by the MIDlet, so exit can end it. */
   public static MIDlet midlet;
   private static final Hashtable cache = new Hashtable(); // Loaded bundle entries by name
   private static final Random random = new Random();
   private static boolean soundOn;
   private final Object lock = new Object(); // The frame loop waits on it, WakeTask notifies it
   private final Painter painter = new Painter((Painter) null);
   private final int framesPerSecond;
   private Timer timer;
   private Surface current; // Surface shown now, or null before the first one
   private boolean running;

   public ResourceUtil(int framesPerSecond) {
      this.framesPerSecond = framesPerSecond;
      setFullScreenMode(true);
   }

   /** Reads the saved state, sets the sound as saved and starts the frame loop after delay ms. */
   public final void start(int delay) {
      try {
         RecordStore store = RecordStore.openRecordStore("state", true);
         // A new record store has no record yet: the state stays as constructed.
         if (store.getNumRecords() > 0)
            ((BaseGame) this).loadState(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
         store.closeRecordStore();
      } catch (Exception ex) {
         // A damaged record leaves the reset state that loadState made.
         ex.printStackTrace();
      }
      setSoundOn(BaseGame.isSoundOn((BaseGame) this));
      running = true;
      new Thread(this).start();
      timer = new Timer();
      timer.schedule(new WakeTask(this), delay, 1000 / framesPerSecond);
   }

   /** Writes the saved state, stops the frame loop and ends the MIDlet. MIDP has no exit code. */
   public final void exit(int code) {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         ((BaseGame) this).saveState(new DataOutputStream(bytes));
         byte[] data = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore("state", true);
         if (store.getNumRecords() > 0)
            store.setRecord(1, data, 0, data.length);
         else
            store.addRecord(data, 0, data.length);
         store.closeRecordStore();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      running = false;
      if (timer != null)
         timer.cancel();
      synchronized (lock) {
         lock.notify();
      }
      if (midlet != null)
         midlet.notifyDestroyed();
   }

   /** The frame loop: one step of the current surface a frame, then a repaint. */
   public final void run() {
      Surface root = (Surface) this;
      while (running) {
         if (current == null || !current.isActive()) {
            if (current != null)
               current.close();
            Surface next = root.getNext();
            if (next == null) {
               exit(0);
               return;
            }
            next.show(getWidth(), getHeight());
            current = next;
         }
         repaint();
         serviceRepaints();
         synchronized (lock) {
            try {
               lock.wait();
            } catch (InterruptedException ex) {
            }
         }
      }
   }

   protected final void paint(Graphics g) {
      Surface shown = current;
      if (shown != null) {
         Painter.setGraphics(painter, g);
         shown.draw(painter);
      }
   }

   protected final void keyPressed(int keyCode) {
      if (current != null)
         current.keyDown(keyCode);
   }

   protected final void keyReleased(int keyCode) {
      if (current != null)
         current.keyUp(keyCode);
   }

   protected final void hideNotify() {
      ((Surface) this).setActive(false);
   }

   public static Object getLock(ResourceUtil owner) {
      return owner.lock;
   }

   /** Reads a whole jar resource. */
   public static byte[] readFile(String name) {
      try {
         InputStream in = ResourceUtil.class.getResourceAsStream(name);
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[1024];
         for (int n = in.read(buffer); n > 0; n = in.read(buffer))
            out.write(buffer, 0, n);
         in.close();
         return out.toByteArray();
      } catch (Exception ex) {
         return null;
      }
   }

   /**
    * Loads entries of a bundle, in the order of names: .png as Bitmap, .txt as String, .ott as
    * Sound, anything else as byte[]. A name the bundle lacks gives null. The bundle holds an entry
    * count, then for each entry its name (UTF), its length (int) and its bytes.
    */
   public static Object[] loadObjects(String bundle, String[] names) {
      Object[] found = new Object[names.length];
      boolean missing = false;
      for (int i = 0; i < names.length; i++) {
         found[i] = cache.get(names[i]);
         if (found[i] == null)
            missing = true;
      }
      if (!missing)
         return found;
      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(readFile(bundle)));
         for (int count = in.readShort(); count > 0; count--) {
            String name = in.readUTF();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            for (int i = 0; i < names.length; i++) {
               if (found[i] == null && name.equals(names[i])) {
                  if (name.endsWith(".png"))
                     found[i] = Bitmap.createFromBytes(data, 0, data.length);
                  else if (name.endsWith(".txt"))
                     found[i] = new String(data);
                  else if (name.endsWith(".ott"))
                     found[i] = new Sound(data, Sound.FORMAT_TONE);
                  else
                     found[i] = data;
                  cache.put(name, found[i]);
               }
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      return found;
   }

   public static void clearCache() {
      cache.clear();
   }

   /** Reads the number on the line KEY=number of a config text, or 0 without one. */
   public static int getInt(String text, String key) {
      text = "\n" + text;
      int start = text.indexOf("\n" + key + "=");
      if (start < 0)
         return 0;
      start += key.length() + 2;
      int end = text.indexOf('\n', start);
      if (end < 0)
         end = text.length();
      return Integer.parseInt(text.substring(start, end).trim());
   }

   /** A number from 0 to n - 1. */
   public static int random(int n) {
      return random.nextInt(n);
   }

   /** Plays a sound from the bundle while sound is on. */
   public static void playSound(Object sound, int loops) {
      if (soundOn && sound != null)
         ((Sound) sound).play(loops);
   }

   public static void setSoundOn(boolean on) {
      soundOn = on;
   }
}

package com.wn.retail.dal.display.noritakeItronVfd.data;

/**
 * Typesafe enumeration of the screen saver patterns; ids start at 0x02, and the values 0x00 and
 * 0x01 are not used here.
 */
public final class ScreenSaverMode {

      public static final ScreenSaverMode ALL_DOT_OFF = new ScreenSaverMode("All Dot Off / Screen Saver",(byte) 0x02 );
      public static final ScreenSaverMode ALL_DOT_ON = new ScreenSaverMode("All Dot On / Screen Saver",(byte) 0x03 );
      public static final ScreenSaverMode ALL_DOT_BLINK = new ScreenSaverMode("All Dot Blink / Screen Saver",(byte) 0x04 );

      private final String name;
      private final byte id;

      private ScreenSaverMode(String name, byte id) {
          this.name = name;
          this.id = id;
      }

      public byte getId() {
         return id;
      }

      /**
       * Reflection gathers all public ScreenSaverMode constants; any failure is swallowed, giving
       * a possibly empty array, never null, in no defined order.
       */
      public static ScreenSaverMode[] values() {
          // Create a return value
          final java.util.Vector<ScreenSaverMode> screenSaverMode = new java.util.Vector<ScreenSaverMode>();
          try {
            // get all public fields from our ScreenSaverMode class
            final java.lang.reflect.Field fields[] = ScreenSaverMode.class.getFields();
            // walk trough the list and filter ScreenSaverMode's
            for (int i = 0; i < fields.length; i++) {
              // use try/catch to handle security exceptions
              try {
                 // try to get a instrance of declared field
                 Object o = fields[i].get(null);
                 // if this isn't null and result of a instance test
                 if (o instanceof ScreenSaverMode)  {
                    // add it to the return vector
                    screenSaverMode.add((ScreenSaverMode)o);
                 }
              } catch(Exception e) {}
            }
          } catch(Exception e) {}

          // now convert the vector to a array of ScreenSaverMode and return it
          return screenSaverMode.toArray(new ScreenSaverMode[0]);
      }

      /**
       * The output uses the name string, e.g. "ScreenSaverMode[All Dot On / Screen Saver]".
       */
      @Override
      public String toString() {
        return (new StringBuffer("ScreenSaverMode[")).append(name).append("]").toString();
      }

  }

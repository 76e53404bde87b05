package com.wn.retail.dal.display.noritakeItronVfd.data;

    /**
     * Typesafe enumeration of the three write modes; ids 1 to 3 are sent to the device, and there
     * is no mode 0.
     */
    public final class DisplayMode
    {
      public static final DisplayMode MD1 = new DisplayMode("MD1 = Overwrite Mode", (byte) 1);
      public static final DisplayMode MD2 = new DisplayMode("MD2 = Vertical Scroll Mode", (byte) 2);
      public static final DisplayMode MD3 = new DisplayMode("MD3 = Horizontal Scroll Mode", (byte) 3);

      private final String name;
      private final byte id;

      private DisplayMode(String name, byte id) {
          this.name = name;
          this.id = id;
      }
      public byte getId() {
         return id;
      }
      /**
       * Reflection picks up every public DisplayMode constant; errors are swallowed, so the result
       * may be empty but never null, and its order is not defined.
       */
      public static DisplayMode[] values() {
          // Create a return value
          final java.util.Vector<DisplayMode> displayMode = new java.util.Vector<DisplayMode>();
          try {
            // get all public fields from our DisplayMode class
            final java.lang.reflect.Field fields[] = DisplayMode.class.getFields();
            // walk trough the list and filter DisplayMode's
            for (int i=0; i<fields.length; i++) {
                // use try/catch to handle security exceptions
                try {
                   // try to get a instrance of declared field
                   Object o = fields[i].get(null);
                   // if this isn't null and result of a instance test
                   if (o instanceof DisplayMode)  {
                      // add it to the return vector
                      displayMode.add((DisplayMode)o);
                   }
                } catch(Exception e) {}
            }
          } catch(Exception e) {};
          // now convert the vector to a array of DisplayMode and return it
          return displayMode.toArray(new DisplayMode[0]);
      }

      /**
       * The text already carries the MD number, e.g. "DisplayMode[MD2 = Vertical Scroll Mode]".
       */
      @Override
      public String toString() {
          return (new StringBuffer("DisplayMode[")).append(name).append("]").toString();
      }
    }

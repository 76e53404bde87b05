package com.wn.retail.dal.display.noritakeItronVfd.data;

  /**
   * Typesafe enumeration of how new pixels combine with those already shown; only these four
   * instances exist.
   */
  public final class MixtureDisplayMode {

      /**
       * The id is the byte sent to the device: 0x00 overwrites, while 0x01 to 0x03 combine with
       * existing dots by OR, AND or XOR.
       */
      public static final MixtureDisplayMode NORMAL = new MixtureDisplayMode("Normal display write",(byte) 0x00);
      public static final MixtureDisplayMode OR = new MixtureDisplayMode("OR display write",(byte) 0x01);         // OR display write
      public static final MixtureDisplayMode AND= new MixtureDisplayMode("AND display write",(byte) 0x02);        // AND display write
      public static final MixtureDisplayMode EXCLUSIVE_OR= new MixtureDisplayMode("Excluisive OR display write",(byte) 0x03); // XOR display write

      private final String name;
      private final byte id;

      private MixtureDisplayMode(String name, byte id) {
          this.name = name;
          this.id = id;
      }

      public byte getId() {
         return id;
      }

      /**
       * Reflection gathers the public constants, so new ones are included automatically; any
       * failure is swallowed, leaving the array shorter or empty but never null, and its order is
       * not defined.
       */
      public static MixtureDisplayMode[] values() {
          // Create a return value
          final java.util.Vector<MixtureDisplayMode> mixtureDisplayMode = new java.util.Vector<MixtureDisplayMode>();
          try {
            // get all public fields from our MixtureDisplayMode class
            final java.lang.reflect.Field fields[] = MixtureDisplayMode.class.getFields();
            // walk trough the list and filter MixtureDisplayMode's
            for (int i = 0; i < fields.length; i++) {
              // use try/catch to handle security exceptions
              try {
                 // try to get a instrance of declared field
                 Object o = fields[i].get(null);
                 // if this isn't null and result of a instance test
                 if (o instanceof MixtureDisplayMode)  {
                    // add it to the return vector
                    mixtureDisplayMode.add((MixtureDisplayMode)o);
                 }
              } catch(Exception e) {}
            }
          } catch(Exception e) {}

          // now convert the vector to a array of MixtureDisplayMode and return it
          return mixtureDisplayMode.toArray(new MixtureDisplayMode[0]);
      }

      /**
       * The output uses the name string, so a spelling in it shows up unchanged in logs.
       */
      @Override
      public String toString() {
        return (new StringBuffer("MixtureDisplayMode[")).append(name).append("]").toString();
      }

  }

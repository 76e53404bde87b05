package com.wn.retail.dal.display.noritakeItronVfd.data;

    /**
     * Typesafe enumeration of the device's international font sets; only the constants below
     * exist.
     */
    public final class FontSet {
      /**
       * Ids run without a gap from 0x00 to 0x0D; each id is the byte sent to the device, so
       * reordering the constants is harmless but renumbering is not.
       */
      public static final FontSet AMERICA = new FontSet("America",(byte) 0x00);
      public static final FontSet FRANCE = new FontSet("France",(byte) 0x01);
      public static final FontSet GERMANY = new FontSet("Germany",(byte) 0x02);
      public static final FontSet ENGLAND = new FontSet("England",(byte) 0x03);
      public static final FontSet DENMARK_1 = new FontSet("Denmark 1",(byte) 0x04);
      public static final FontSet SWEDEN = new FontSet("Sweden",(byte) 0x05);
      public static final FontSet ITALY = new FontSet("Italy",(byte) 0x06);
      public static final FontSet SPAIN_1 = new FontSet("Spain1",(byte) 0x07);
      public static final FontSet JAPAN = new FontSet("Japan",(byte) 0x08);
      public static final FontSet NORWAY = new FontSet("Norway",(byte) 0x09);
      public static final FontSet DENMARK_2 = new FontSet("Denmark 2",(byte) 0x0A);
      public static final FontSet SPAIN_2 = new FontSet("Spain 2",(byte) 0x0B);
      public static final FontSet LATIN_AMERICA = new FontSet("Latin America",(byte) 0x0C);
      public static final FontSet KOREA = new FontSet("Korea",(byte) 0x0D);

      private final String name;
      private final byte id;

      private FontSet(String name, byte id) {
          this.name = name;
          this.id = id;
      }

      public byte getId() {
         return id;
      }

      /**
       * Built by reflection over public fields, so adding a public FontSet constant extends the
       * result with no further change; any public static field of another type is skipped by the
       * instanceof test.
       */
      public static FontSet[] values() {
          // Create a return value
          final java.util.Vector<FontSet> fontSet = new java.util.Vector<FontSet>();
          // Exceptions are swallowed, both per field and overall, so a failure yields a shorter or
          // empty array, never null; the element order is not defined.
          try {
            // get all public fields from our FontSet class
            final java.lang.reflect.Field fields[] = FontSet.class.getFields();
            // walk trough the list and filter FontSet's
            for (int i=0; i<fields.length; i++) {
              // use try/catch to handle security exceptions
              try {
                 // try to get a instrance of declared field
                 Object o = fields[i].get(null);
                 // if this isn't null and result of a instance test
                 if (o instanceof FontSet)  {
                    // add it to the return vector
                    fontSet.add((FontSet)o);
                 }
              } catch(Exception e) {}
            }
          } catch(Exception e) {};
          // now convert the vector to a array of FontSet and return it
          return fontSet.toArray(new FontSet[0]);
      }

      /**
       * The output uses the display name, e.g. "FontSet[Spain1]", not the constant name SPAIN_1.
       */
      @Override
      public String toString() {
        return (new StringBuffer("FontSet[")).append(name).append("]").toString();
      }
    }

package com.wn.retail.dal.display.noritakeItronVfd.data;

    /**
     * Typesafe enumeration of the glyph spacing modes; only these four instances exist.
     */
    public final class CharacterWidthMode {
      /**
       * The id is the byte sent to the device: 0x00 to 0x03, where bit 1 selects proportional
       * width and bit 0 adds the right-hand space.
       */
      public static final CharacterWidthMode FIXED_WIDTH_SPACE_LEFT = new CharacterWidthMode("fixed width, space left",(byte) 0x00);
      public static final CharacterWidthMode FIXED_WIDTH_SPACE_LEFT_AND_RIGHT = new CharacterWidthMode("fixed width, space left&right",(byte) 0x01);
      public static final CharacterWidthMode PROPORTIONAL_WIDTH_SPACE_LEFT = new CharacterWidthMode("proportional width, space left",(byte) 0x02);
      public static final CharacterWidthMode PROPORTIONAL_WIDTH_SPACE_LEFT_AND_RIGHT = new CharacterWidthMode("proportional width, space left&right",(byte) 0x03);


      private final String name;
      private final byte id;

      private CharacterWidthMode(String name, byte id) {
          this.name = name;
          this.id = id;
      }

      public final byte getId() {
         return id;
      }
      /**
       * Collects the public constants by reflection, so new constants are included automatically;
       * order is not guaranteed, and any failure only shortens the array, which is never null.
       */
      public static final CharacterWidthMode[] values() {
          // Create a return value
          final java.util.Vector<CharacterWidthMode> characterWidthMode = new java.util.Vector<CharacterWidthMode>();
          try {
            // get all public fields from our CharacterWidthMode class
            final java.lang.reflect.Field fields[] = CharacterWidthMode.class.getFields();
            // walk trough the list and filter CharacterWidthMode's
            for (int i=0; i<fields.length; i++) {
              // use try/catch to handle security exceptions
              try {
                 // try to get a instrance of declared field
                 Object o = fields[i].get(null);
                 // if this isn't null and result of a instance test
                 if (o instanceof CharacterWidthMode)  {
                    // add it to the return vector
                    characterWidthMode.add((CharacterWidthMode)o);
                 }
              } catch(Exception e) {}
            }
          } catch(Exception e) {};
          // now convert the vector to a array of CharacterWidthMode  and return it
          return characterWidthMode.toArray(new CharacterWidthMode[0]);
      }

      /**
       * The prefix reads "CharacterMode", not the class name, so log output should be searched by
       * that prefix.
       */
      @Override
      public final String toString() {
        return (new StringBuffer("CharacterMode[")).append(name).append("]").toString();
      }
    }

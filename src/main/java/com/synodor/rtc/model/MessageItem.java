/*
 * Holds one pubsub item (node, item id, publisher, timestamp, format and body) and turns it into
 * an XML item element whose body is deflate-compressed and Base64-encoded. Reading goes the other
 * way: getJsonBody decodes and inflates the stored body, and getDeserializedItem parses that JSON
 * with the shared Gson parser. setBodyCandidate stores plain JSON, and toXML compresses it only
 * while writing.
 */
package com.synodor.rtc.model;

import android.text.TextUtils;
import android.util.Base64;

import com.synodor.android.util.JSONParserUtils;
import com.synodor.android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

@SuppressWarnings("javadoc")
public class MessageItem
{

   public static final String ELEMENT_ITEM = "item";

   public static final String ELEMENT_BODY = "body";

   public static final String ATT_ID = "id";

   public static final String ATT_PUBLISHER_ID = "publisher_id";

   public static final String ATT_FORMAT = "format";

   public static final String ATT_TIMESTAMP = "timestamp";

   private static final String TAG = MessageItem.class.getSimpleName();

   private String nodeId;

   private String itemId;

   private String publisherID;

   private long timestamp;

   /**
    * Defaults to "json", so toXML writes a format attribute unless this is set to null or empty.
    */
   private String format = "json";

   private String body;

   public MessageItem()
   {
   }

   public MessageItem(final String nodeId, final String itemId, final String publisherId,
      final long timestamp, final String body)
   {
      super();
      this.nodeId = nodeId;
      this.itemId = itemId;
      this.publisherID = publisherId;
      this.timestamp = timestamp;
      this.body = body;
   }

   public String getNodeId()
   {
      return this.nodeId;
   }

   public void setNodeId(final String nodeId)
   {
      this.nodeId = nodeId;
   }

   public String getItemId()
   {
      return this.itemId;
   }

   public void setItemId(final String itemId)
   {
      this.itemId = itemId;
   }

   public String getPublisherID()
   {
      return this.publisherID;
   }

   public void setPublisherID(final String jabberID)
   {
      this.publisherID = jabberID;
   }

   public long getTimestamp()
   {
      return this.timestamp;
   }

   public void setTimestamp(final long timestamp)
   {
      this.timestamp = timestamp;
   }

   public String getBody()
   {
      return this.body;
   }

   /**
    * Treats the stored body as Base64 of deflated UTF-8 bytes; the result is null when inflating
    * fails.
    */
   public String getJsonBody()
   {
      return uncompressAndDecodeString(this.body);
   }

   public void setBody(final String body)
   {
      this.body = body;
   }

   /**
    * Stores the uncompressed JSON text; compression happens only in toXML.
    */
   public <T> void setBodyCandidate(final T object)
   {
      body = JSONParserUtils.getSpecialGsonParser().toJson(object);

   }

   public String getFormat()
   {
      return this.format;
   }

   public void setFormat(final String format)
   {
      this.format = format;
   }

   public StringBuilder toXML()
   {
      return toXML(null);
   }

   /**
    * Appends to the given builder, or to a new one when it is null, and returns it. Each optional
    * attribute first closes the previous attribute's quote, so the single quote before " >" closes
    * whichever attribute came last. Example: id "a", no publisher, timestamp 5 and format "json"
    * give <item id='a' timestamp='5' format='json' >. A zero timestamp or empty publisher leaves
    * that attribute out. Values are appended as they are.
    */
   public StringBuilder toXML(StringBuilder bld)
   {
      if (bld == null)
      {
         bld = new StringBuilder();
      }
      bld.append("<").append(ELEMENT_ITEM);
      bld.append(" " + MessageItem.ATT_ID + "='").append(getItemId());

      if (!TextUtils.isEmpty(publisherID))
      {
         bld.append("' " + MessageItem.ATT_PUBLISHER_ID + "='");
         bld.append(publisherID);
      }
      if (timestamp != 0)
      {
         bld.append("' " + MessageItem.ATT_TIMESTAMP + "='");
         bld.append(timestamp);
      }
      if (!TextUtils.isEmpty(format))
      {
         bld.append("' " + ATT_FORMAT + "='");
         bld.append(getFormat());

      }
      bld.append("' >");

      // An empty or null body writes no body element at all.
      if (!(TextUtils.isEmpty(getBody())))
      {
         bld.append("<" + ELEMENT_BODY + ">");
         String compressed = compressAndEncodeString(getBody());
         bld.append(compressed);
         bld.append("</" + ELEMENT_BODY + ">");
      }

      bld.append("</" + ELEMENT_ITEM + ">");
      return bld;
   }

   /**
    * Compress byte data and encode it in Base64 format
    * 
    * @param dataString the data to compress/encode
    * @return Return a String containing the compressed/encoded data, or null if something went
    *         wrong.
    */
   private static String compressAndEncodeString(final String dataString)
   {
      String result = null;
      // The Deflater holds native memory, which the finally block releases with end() on success
      // and on failure.
      Deflater def = new Deflater();
      try
      {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         // let's compress the data
         DeflaterOutputStream defStream = new DeflaterOutputStream(baos, def);
         byte[] dataBytes = dataString.getBytes("utf-8");
         defStream.write(dataBytes);
         // Closing finishes the deflate stream and flushes the last compressed bytes into baos;
         // reading baos before this would give truncated data.
         defStream.close();
         // NO_WRAP keeps the encoded text on one line, so no line breaks appear inside the body
         // element.
         result = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
      }
      catch (Exception ex)
      {
         Log.e("RTC:AbstractPubsubIQ:compressAndEncodeString", "could not compress data: "
            + dataString + ", " + ex);
      }
      finally
      {
         def.end();
      }
      return result;
   }

   /**
    * Decompress data retrieved/decoded from Base64-encoded String
    * 
    * @param dataInput the data to decompress/decode
    * @return Return a String containing the decompressed/decoded data, or null if something went
    *         wrong.
    */
   private static String uncompressAndDecodeString(String dataInput)
   {
      String result = null;
      Inflater inflater = new Inflater();
      try
      {
         // let's decompress the data
         byte[] decoded = Base64.decode(dataInput, Base64.DEFAULT);
         inflater.setInput(decoded);
         // The compressed length is only a starting capacity; the stream grows as inflated data is
         // written.
         ByteArrayOutputStream baos = new ByteArrayOutputStream(decoded.length);
         byte[] buf = new byte[1024];
         while (!inflater.finished())
         {
            int count = inflater.inflate(buf);
            // All input was supplied at once, so zero output while more input or a dictionary is
            // needed means the data is cut short; throwing here ends what would otherwise be an
            // endless loop.
            if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
            {
               throw new DataFormatException("incomplete compressed data");
            }
            baos.write(buf, 0, count);
         }
         baos.close();
         byte[] output = baos.toByteArray();
         result = new String(output, "utf-8");
      }
      catch (DataFormatException | IOException e)
      {
         Log.e(TAG, "Exception while parsing message body", e);
      }
      finally
      {
         // Frees the inflater's native memory even after an exception.
         inflater.end();
      }

      return result;
   }

   /**
    * The type argument lets callers request generic types such as lists; the result type T is
    * inferred from the call site, for example getDeserializedItem(String.class) for lock values.
    */
   public <T> T getDeserializedItem(final Type typeOfT)
   {
      String json = getJsonBody();

      return JSONParserUtils.getSpecialGsonParser().fromJson(json, typeOfT);
   }

}

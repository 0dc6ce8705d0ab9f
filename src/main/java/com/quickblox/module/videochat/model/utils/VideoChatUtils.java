/*
 * Stateless helpers for video chat signalling and camera setup. The parsers pull a sender id,
 * relay host and port, peer addresses, the transfer protocol and the session id out of strings and
 * incoming Smack messages. Other helpers convert between hex strings and bytes and query cameras
 * and the device. The message readers expect the layout XMPPSender writes: one extension whose XML
 * holds protocol and sessionID elements. All methods are static and share only the read-only hex
 * digit table.
 */
package com.quickblox.module.videochat.model.utils;

import android.hardware.Camera;
import android.os.Build;

import com.quickblox.module.videochat.model.objects.PublicAddressMsg;
import com.quickblox.module.videochat.model.objects.VideoChatTransferProtocol;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressWarnings("unchecked")
public class VideoChatUtils {

    /**
     * Digit table indexed by a 4-bit value, so bytesToHex always emits uppercase digits.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Parses the text before the first '@' and then before the first '-', so "123-7@host" gives
     * 123. A non-numeric prefix throws NumberFormatException.
     */
    public static int getSenderId(String jabberID){
        return Integer.parseInt(jabberID.split("@")[0].split("-")[0]);
    }

    public static boolean isEqual(InetAddress localAddress, InetAddress remoteAddress) {
        return localAddress.equals(remoteAddress);
    }
    
    /**
     * Returns the part before the first colon, so "relay:3478" gives "relay".
     */
    public static String getRelayIp(String relayAddress) {
        return relayAddress.split(":")[0];    	
    }

    /**
     * Parses the part after the first colon, so "relay:3478" gives 3478. Input without a colon
     * throws ArrayIndexOutOfBoundsException.
     */
    public static int getRelayPort(String relayAddress) {
        return Integer.parseInt(relayAddress.split(":")[1]);
    }

    /**
     * Expects three comma-separated fields: the public address as "/ip:port", the local address as
     * "/ip:port", then the xor address. For "/A:5000,/B:6000,X" it sets ip A, port 5000, local ip
     * B, local port 6000 and xor address X. Fewer than three fields, or an address without a
     * colon, throws ArrayIndexOutOfBoundsException.
     */
    public static PublicAddressMsg parseToPublicAddressMsg(String publicAddressMsg) {
        String[] publicAddressMsgArray = publicAddressMsg.split(",");
        PublicAddressMsg parsedPublicMsg = new PublicAddressMsg();
        parsedPublicMsg.setIp(publicAddressMsgArray[0].replace("/", "").split(":")[0].replace(" ", ""));
        parsedPublicMsg.setPort(publicAddressMsgArray[0].replace("/", "").split(":")[1]);
        parsedPublicMsg.setLocalIp(publicAddressMsgArray[1].split(":")[0].replace("/", ""));
        parsedPublicMsg.setLocalPort(publicAddressMsgArray[1].split(":")[1]);
        parsedPublicMsg.setXorAddress(publicAddressMsgArray[2].replace(" ", ""));

        Debugger.logConnection(parsedPublicMsg.toString());
        return parsedPublicMsg;
    }

    /**
     * Reads two characters per byte, high digit first, so "0AFF" gives {0x0A, (byte) 0xFF}. With
     * an odd length the last charAt reads past the end and throws.
     */
    public static byte[] fromHexToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Null yields the literal "0x00". Otherwise each byte becomes two digits with no prefix, so
     * {0x0A, -1} gives "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "0x00";
        }

        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking turns the signed byte into 0..255, so both shifted halves index hexArray in
            // range.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Flattens simple XML into a map from element name to the last text seen before each end tag.
     * For "<x><a>1</a><b>2</b></x>" it stores a=1 and b=2, and the closing x tag stores b=2 again
     * because tagName and tagValue still hold the last element. On a parse error the stack trace
     * is printed and the entries gathered so far are returned.
     */
    public static HashMap<String,String> getExtraParams(String xmlString) {
        HashMap<String,String> extraParams = new HashMap<String, String>();
        try {
            String tagName = "";
            String tagValue = "";

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(xmlString));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == xpp.START_TAG) {
                    tagName = xpp.getName();
                }

                else if(eventType == xpp.END_TAG) {
                    extraParams.put(tagName, tagValue);
                }

                else if(eventType == xpp.TEXT) {
                    tagValue = xpp.getText();
                }

                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return extraParams;
    }

    /**
     * Takes the text between the first <protocol> and </protocol> in the first extension's XML.
     * Only the exact text udp selects UDP; any other value selects TCP. An extension without a
     * protocol element throws ArrayIndexOutOfBoundsException.
     */
    public static VideoChatTransferProtocol getTransferProtocol (Message message) {
        String transferProtocol = message.getExtensions().iterator().next().toXML().split("<protocol>")[1].split("</protocol>")[0];

        if (transferProtocol.equals("udp")) {
            return VideoChatTransferProtocol.UDP;
        } else {
            return VideoChatTransferProtocol.TCP;
        }     
    }

    /**
     * Same extraction for the sessionID element, which XMPPSender adds to every outgoing
     * extension.
     */
    public static String getSessionID (Message message) {
        return message.getExtensions().iterator().next().toXML().split("<sessionID>")[1].split("</sessionID>")[0];
    }

    /**
     * The session id is the current epoch time in milliseconds, written as a decimal string.
     */
    public static String generateSessionId() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * NoSuchMethodError is thrown where the platform's Camera lacks this method. Returning 0 makes
     * callers treat the device as having no second camera.
     */
    public static int getNumberOfCameras() {
        try {
            return Camera.getNumberOfCameras();
        } catch (NoSuchMethodError ex) {
            return 0;
        }
    }
    
    
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // When the model already begins with the manufacturer, only the model is returned so the
        // name does not appear twice.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Uppercases only the first character and returns null or empty input as an empty string.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    
    /**
     * Compares only the two ends of the list and returns the narrower one as {width, height}. An
     * empty list throws IndexOutOfBoundsException.
     */
    public static int[] findLowResolution(List <Camera.Size> sizes) {
        Camera.Size narrowest = sizes.get(sizes.size() - 1);
        
        if (narrowest.width > sizes.get(0).width) {
            narrowest = sizes.get(0);
        }
        
        return new int[]{narrowest.width, narrowest.height};
    }
    
    /**
     * Starts from the first entry and takes any later size whose height or width exceeds the
     * current pick; the result is {width, height}.
     */
    public static int[] findHighResolution(List <Camera.Size> sizes) {
        int biggestWidth = sizes.get(0).width;
        int biggestHeight = sizes.get(0).height;
        
        for (int i = 0; i < sizes.size(); i++) {
            if (sizes.get(i).height > biggestHeight || sizes.get(i).width > biggestWidth) {
                biggestWidth = sizes.get(i).width;
                biggestHeight = sizes.get(i).height;
            }
        }
        
        return new int[]{biggestWidth, biggestHeight};
    }
}

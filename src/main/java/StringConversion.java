/*
 * Parses parameter strings into AWT values: polygons, colors, ints, fonts, dimensions and points.
 * Most parsers scan for runs of decimal digits and treat every other character as a separator, so
 * a minus sign is skipped and values can't be negative. baseString and extString split a file name
 * at a 4-character extension so a caller can insert text between the two parts.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Polygon;
import java.util.Vector;

public class StringConversion {
    /**
     * Font style words are recognised by comparing the hash code of each upper-cased field with
     * these three precomputed hashes.
     */
    private static final int italicHashCode = "ITALIC".hashCode();
    private static final int boldHashCode = "BOLD".hashCode();
    private static final int plainHashCode = "PLAIN".hashCode();

    public static String baseString(String path) {
        // Assumes a 4-character extension such as ".gif": "hi.gif" gives "hi"; a string shorter
        // than 4 characters throws StringIndexOutOfBoundsException.
        return path.substring(0,path.length()-4);
    }

    public static String extString(String path) {
        return path.substring(path.length()-4);
    }

    /**
     * Convert the verticies specified within the string to Polygon.
     *
     * <p>    This method will process the string until
     * it finds an number (NN).  A second number will be obtained.
     * The two numbers will be used as a coordinate pair.
     * That coordinate pair will then be added to the Polygon
     *
     * @param polygonString The parameter string.
     * @return Polygon The Polygon  returned.
     *
     */

    public static Polygon string2Polygon(String polygonString) {
        Vector xVector, yVector;
        xVector = new Vector();
        yVector = new Vector();
        boolean doingX = true;
        // Each run of digits is one number, and numbers alternate between x and y: "10,20 30,40
        // 50,60" gives the vertices (10,20), (30,40) and (50,60).
        for (int i = 0; i < polygonString.length(); i++) {
            if (i < polygonString.length() &&
                Character.isDigit(polygonString.charAt(i)) ) {
                int num = 0;
                while (i < polygonString.length() &&
                       Character.isDigit(polygonString.charAt(i))) {
                    num = num*10 + (polygonString.charAt(i)-'0');
                    i+=1;
                }
                if (doingX) {
                    xVector.addElement(new Integer(num));
                    doingX = false;
                } else {
                    yVector.addElement(new Integer(num));
                    doingX = true;
                }
            }
        }

        /* Place the coordinates into two arrays */
        Integer[] x,y;
        // The point count is the smaller of the two lists, so a vertex is added only for a
        // complete x and y pair.
        int polygonCoords = xVector.size() > yVector.size() ?
                    yVector.size() : xVector.size();

        x = new Integer[xVector.size()];
        y = new Integer[yVector.size()];
        xVector.copyInto(x);
        yVector.copyInto(y);

        Polygon thePolygon = new Polygon();

        /* Add each point to Polygon */
        for (int i = 0; i < polygonCoords; i++) {
            thePolygon.addPoint(x[i],y[i]);
        }

        return thePolygon;
    }

    /**
     * Convert a String to a Color.
     * <p>The string holds three decimal numbers, Red, Green, and Blue,
     * separated by non-digit characters.
     *
     * @param colorSpec A string containing a color representation
     * @return Color    The color specified by the color representation.
     */
    public static Color string2Color(String colorSpec) {
        int[] colorData =  {0,0,0};
        int colorPtr = -1;

        // Numbers after the third are ignored.
        for (int i = 0; i < colorSpec.length() && colorPtr < 2; i++) {
            if (i < colorSpec.length() &&
                Character.isDigit(colorSpec.charAt(i)) ) {
                // Each new digit run moves to the next color component, so "255,128,0" fills red,
                // green and blue in that order.
                colorPtr+=1;
            }
            while (i < colorSpec.length() &&
                   Character.isDigit(colorSpec.charAt(i))) {
                colorData[colorPtr] =
                    colorData[colorPtr]*10 + (colorSpec.charAt(i)-'0');
                i+=1;
            }
        }

        // Missing components stay 0, so "255" gives pure red; values above 255 make the Color
        // constructor throw IllegalArgumentException.
        return new Color(colorData[0],colorData[1],colorData[2]);
    }

    public static int string2Int(String val) {
        int rval;
        try {
            // Non-numeric text and null both make parseInt throw NumberFormatException, which
            // turns into 0 here.
            rval = Integer.parseInt(val);
        } catch (NumberFormatException e) {
        rval = 0;
    }
        return rval;
    }

    /**
     * Expects name, size and style with no separator around the size: "Serif12BOLD|ITALIC" gives
     * name "Serif", size 12 and style BOLD plus ITALIC.
     */
    public static Font string2Font(String fontDescription) {
        int fontSize = 0;
        int fontStart = 0;
        int fontEnd = 0;
    // Extract font name and size.
        for (int i = 0; i < fontDescription.length(); i++) {
            if (Character.isDigit(fontDescription.charAt(i))) {
                if (fontStart == 0) {
                    fontStart = i;
                }
                while (i < fontDescription.length() &&
                   Character.isDigit(fontDescription.charAt(i))) {
                    fontSize = fontSize*10 + (fontDescription.charAt(i)-'0');
                    i+=1;
                }
                fontEnd = i;
                // Only the first digit run is read as the size; any later digits stay in the style
                // text.
                break;
            }
        }
    String fontName = fontDescription.substring(0,fontStart);
    String fontWeight = fontDescription.substring(fontEnd);

    int style = Font.PLAIN;
    int fieldEnd = 0;
    int strPosn = 0;
    do {
        // Style words are split at '|'; without one, the whole remainder is a single field.
        if ((fieldEnd = fontWeight.indexOf('|',strPosn)) < 0) {
            fieldEnd = fontWeight.length();
        }
        int styleHash = fontWeight.substring(strPosn,fieldEnd).toUpperCase().hashCode();
        if (styleHash == italicHashCode) {
            style = style | Font.ITALIC;
        } else if (styleHash == boldHashCode) {
            style = style | Font.BOLD;
        } else if (styleHash == plainHashCode) {
            style = style | Font.PLAIN;
        } else {
            // Font.PLAIN is 0, so a PLAIN or unrecognised field leaves the style unchanged and
            // only BOLD and ITALIC add bits.
            style = style | Font.PLAIN;
        }
        strPosn = fieldEnd+1;
    } while (strPosn < fontWeight.length());
    return new Font(fontName, style, fontSize);
    }

    /**
     * Convert a String to a Dimension.
     * <p>The string holds two decimal numbers, width and height,
     * separated by non-digit characters.
     *
     * @param dimensionSpec A string containing an width and height.
     * @return Dimension The dimension specified.
     */
    public static Dimension string2Dimension(String dimensionSpec) {
        int[] dimensionData =  {0,0};
        int dimensionPtr = -1;

        // Numbers after the second are ignored.
        for (int i = 0; i < dimensionSpec.length() && dimensionPtr < 1; i++) {
            if (i < dimensionSpec.length() &&
                Character.isDigit(dimensionSpec.charAt(i)) ) {
                // The first digit run becomes the width and the second the height; a run that is
                // missing leaves its value 0.
                dimensionPtr+=1;
            }
            while (i < dimensionSpec.length() &&
                   Character.isDigit(dimensionSpec.charAt(i))) {
                dimensionData[dimensionPtr] =
                    dimensionData[dimensionPtr]*10 +
                    (dimensionSpec.charAt(i)-'0');
                i+=1;
            }
        }

        return new Dimension(dimensionData[0],dimensionData[1]);
    }

    /**
     * Convert a String to a Point.
     * <p>The string holds two decimal numbers, x and y,
     * separated by non-digit characters.
     *
     * @param pointSpec A string containing an x and y coordinate.
     * @return Point The point specified.
     */
    public static Point string2Point(String pointSpec) {
        Dimension dimension;
        // Reuses the dimension parser, so "10,20" becomes Point(10,20) and a missing number
        // becomes 0.
        dimension = string2Dimension(pointSpec);
        return new Point(dimension.width,dimension.height);
    }
}

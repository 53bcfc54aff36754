/*
 * Downloads weather data and country lists as XML over HTTP and turns them into WeatherBean and
 * CountryCodeInfo objects, and it also supplies condition icons. Callers get the single instance
 * from getInstance, which fixes the text encoding used by every later network read. readXmlRoot
 * fetches a URL through getNetInputStream and returns the DOM root. The decode methods walk that
 * tree and pass each child element to convertNodeNameAndAttrValueToObj, which copies its data
 * attribute into the bean field that matches the tag name. Country lists can also come from a
 * bundled asset file and are then sorted with a Chinese-locale collator, while icons are read from
 * external storage first and downloaded and cached there on a miss.
 */
package com.mo.android.livehome.widget.clock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.mo.android.livehome.themebox.util.FileUtils;
import com.mo.android.livehome.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 获取天气信息工具类
 */
public class WeatherNetMsg {

    // current weather information Start
    /* XML node attribute name. */
    public static final String WEATHER = "weather";
    /**
     * Tag names inside forecast_information, matched case-insensitively by
     * convertNodeNameAndAttrValueToObj.
     */
    public static final String FORECAST_INFORMATION = "forecast_information";
    public static final String CITY = "city";
    public static final String POSTAL_CODE = "postal_code";
    public static final String LATITUDE_E6 = "latitude_e6";
    public static final String LONGITUDE_E6 = "longitude_e6";
    public static final String FORECAST_DATE = "forecast_date";
    public static final String CURRENT_DATE_TIME = "current_date_time";
    public static final String UNIT_SYSTEM = "unit_system";

    /**
     * Tags of the current_conditions block; its children go through the same converter as forecast
     * entries, so a tag present in both blocks sets the same bean field.
     */
    public static final String CURRENT_CONDITIONS = "current_conditions";
    public static final String CONDITION = "condition";
    public static final String TEMP_F = "temp_f";
    public static final String TEMP_C = "temp_c";
    public static final String HUMIDITY = "humidity";
    public static final String ICON = "icon";
    public static final String WIND_CONDITION = "wind_condition";

    /**
     * One forecast_conditions element is read per forecasted day; low and high map to setTempL and
     * setTempH.
     */
    public static final String FORECAST_CONDITIONS = "forecast_conditions";
    public static final String DAY_OF_WEEK = "day_of_week";
    public static final String LOW = "low";
    public static final String HIGH = "high";

    /* Weather information default value. */
    public static final String currentSelectedCity = "";

    /* Constant URL. */
    public static String GOOGLE_URL = "http://www.google.com";
    /**
     * Built from GOOGLE_URL when the class loads, so reassigning GOOGLE_URL later changes neither
     * this nor the default URLs derived from it.
     */
    public static String URL_STR = GOOGLE_URL + "/ig";
    public static String currentWeatherUrl = URL_STR
            + "/api?weather=Fuzhou&hl=zh-cn";
    /* Get weather information from Google by city and language. */
    public static final String CITY_WEATHER_MSG = "http://www.google.com/ig/api?weather=%s&hl=%s";

    /**
     * Each country element holds name and iso_code children, and their text sits in the data
     * attribute rather than in element content.
     */
    public static final String COUNTRY = "country";
    public static final String COUNTRIES = "countries";
    public static final String ISO_CODE = "iso_code";
    public static final String NAME = "name";
    public static String currentCountry = URL_STR + "/countries?output=xml&hl=zh-cn";

    /* Get country name and code from google API by current language. */
    public static final String COUNTRY_CODE = "http://www.google.com/ig/countries?output=xml&hl=%s";

    /**
     * Get country cities' name and coordinate from google API by country code.
     */
    public static final String COUNTRY_CITY_COORDINATES = "http://www.google.com/ig/cities?output=xml&hl=%s&country=%s";
    /**
     * DATA is also the attribute name that every decoder in this class reads values from.
     */
    public static final String CITIES = "cities";
    public static final String ZIP_CODE = "zipcode";
    public static final String DATA = "data";
    public static String currentCity = URL_STR + "/cities?output=xml&hl=zh-cn&country=cn";

    public static boolean isRe_read = true;
    /**
     * Static, so the value chosen in getInstance applies to all reads by getNetInputStream; UTF-8
     * is used until getInstance has run.
     */
    private static String encoding = "UTF-8";
    private static WeatherNetMsg weatherNetMsg = null;
    /**
     * Base for icon downloads; getBitmapAndCacheFromURL appends the icon name and ".png" to it.
     */
    private static final String WEATHER_URL = "http://icons.example/weather/";
    // 保存天气图标路径
    private static final String WEATHER_PHOTO_PATH = Environment.getExternalStorageDirectory().getPath() + "/livehome/weather/cache/";

    String src;
    boolean found = false;

    /**
     * Private, so instances come only from getInstance.
     */
    private WeatherNetMsg() {
    }

    @SuppressWarnings({"static-access"})
    public static WeatherNetMsg getInstance() {
        if (weatherNetMsg == null) {
            weatherNetMsg = new WeatherNetMsg();
            // Locale.equals compares language, country and variant, so only exactly zh_CN selects
            // GBK; zh_TW or a bare zh locale gets UTF-8.
            if (Locale.getDefault().equals(Locale.CHINA)) {
                weatherNetMsg.encoding = "GBK";
            } else {
                weatherNetMsg.encoding = "UTF-8";
            }
        }
        return weatherNetMsg;
    }

    /**
     * Wraps the HTTP response body in a reader that decodes with the chosen encoding, so the DOM
     * parser receives characters and does not use the encoding named in the XML declaration. Any
     * exception while connecting is printed and null is returned. The method is synchronized on
     * the instance, so two callers cannot run it at the same time.
     */
    private synchronized InputSource getNetInputStream(String urlPath) throws Exception {
        InputSource source = null;
        try {
            URL url = new URL(urlPath);
            HttpURLConnection httpUrl = (HttpURLConnection) url
                    .openConnection();

            InputStream is = httpUrl.getInputStream();
            BufferedReader br = null;
            try {
                // If the encoding name is unsupported, the exception is printed and br stays null.
                br = new BufferedReader(new InputStreamReader(is, encoding));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            source = new InputSource(br);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return source;
    }

    @SuppressWarnings("unused")
    public static Bitmap getWeatherBitmapByUrl(String urlPath) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            URL url = new URL(urlPath);
            HttpURLConnection httpUrl = (HttpURLConnection) url
                    .openConnection();
            is = httpUrl.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Percent-encodes only characters above 255, and copies characters 0 to 255 unchanged,
     * including spaces and symbols. Each encoded character becomes its UTF-8 bytes, each written
     * as "%" plus upper-case hex. For example "中" gives the bytes E4 B8 AD and so "%E4%B8%AD".
     */
    public static String Utf8URLencode(String text) {
        String result = "";
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 0 && c <= 255) {
                result += c;
            } else {
                byte[] b = new byte[0];
                try {
                    b = Character.toString(c).getBytes("UTF-8");
                } catch (Exception ex) {
                }
                for (int j = 0; j < b.length; j++) {
                    // Java bytes are signed, so 0xE4 reads as -28; adding 256 gives 228, which
                    // toHexString prints as "e4" and toUpperCase turns into "E4". Every byte of a
                    // multi-byte UTF-8 sequence is at least 0x80, so each always yields two hex
                    // digits.
                    int k = b[j];
                    if (k < 0)
                        k += 256;
                    result += "%" + Integer.toHexString(k).toUpperCase();
                }

            }

        }
        return result;

    }

    /**
     * Builds a DOM parser, reads the document at urlPath over the network and returns its root
     * element; parser setup and parse failures are printed rather than thrown.
     */
    private Element readXmlRoot(String urlPath) throws Exception {
        DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
        // Reject DOCTYPE declarations in downloaded XML
        try {
            // If the parser does not support this feature, the exception is printed and parsing
            // goes on without it.
            domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder dombuilder = null;
        try {
            dombuilder = domfac.newDocumentBuilder();
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        }
        Document doc = null;
        try {
            doc = dombuilder.parse(getNetInputStream(urlPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Element root = doc.getDocumentElement();
        return root;
    }

    @SuppressWarnings("unused")
    private Element readXmlRootFromLocal(Activity activity, String filePath) {
        Element root = null;
        Document doc = null;
        try {
            DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
            DocumentBuilder dombuilder = domfac.newDocumentBuilder();
            InputStream is = activity.getAssets().open(filePath);
            doc = dombuilder.parse(is);
            // Merges adjacent text nodes so that no text run in the tree is split.
            doc.normalize();

            root = doc.getDocumentElement();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return root;
    }

    /**
     * Downloads the country list and returns one CountryCodeInfo per country element, in document
     * order and unsorted. It expects a countries element whose every country has name and iso_code
     * children carrying a data attribute.
     */
    public List<CountryCodeInfo> decodeCountryCodeInfoList(String currentCountryUrl) throws Exception {
        List<CountryCodeInfo> countryCodeInfoList = new ArrayList<CountryCodeInfo>();
        Element root = readXmlRoot(currentCountryUrl);

        Element weatherNode = (Element) root.getElementsByTagName(
                COUNTRIES).item(0);
        // getElementsByTagName searches all descendants, not only direct children.
        NodeList countryList = weatherNode.getElementsByTagName("country");
        for (int i = 0; i < countryList.getLength(); i++) {
            CountryCodeInfo countryCodeInfo = new CountryCodeInfo();
            Element countryNode = (Element) countryList.item(i);
            String countryName = ((Element) countryNode.getElementsByTagName(
                    NAME).item(0)).getAttributeNode(DATA).getValue();
            try {
                countryCodeInfo.setCountryName(countryName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String countryCode = ((Element) countryNode.getElementsByTagName(
                    ISO_CODE).item(0)).getAttributeNode(DATA).getValue();
            countryCodeInfo.setCountryCode(countryCode);
            countryCodeInfoList.add(countryCodeInfo);
        }

        return countryCodeInfoList;
    }

    /**
     * Decodes the same layout as decodeCountryCodeInfoList, but reads it from an asset file and
     * sorts the result by country name.
     */
    public List<CountryCodeInfo> decodeCountryCodeInfoFromLocal(Activity activity, String filePath) {
        List<CountryCodeInfo> countryCodeInfoList = new ArrayList<CountryCodeInfo>();
        Element root = readXmlRootFromLocal(activity, filePath);

        Element weatherNode = (Element) root.getElementsByTagName(COUNTRIES).item(0);
        NodeList countryList = weatherNode.getElementsByTagName("country");
        for (int i = 0; i < countryList.getLength(); i++) {
            CountryCodeInfo countryCodeInfo = new CountryCodeInfo();
            Element countryNode = (Element) countryList.item(i);
            String countryName = ((Element) countryNode.getElementsByTagName(
                    NAME).item(0)).getAttributeNode(DATA).getValue();
            countryCodeInfo.setCountryName(countryName);
            String countryCode = ((Element) countryNode.getElementsByTagName(
                    ISO_CODE).item(0)).getAttributeNode(DATA).getValue();
            countryCodeInfo.setCountryCode(countryCode);

            countryCodeInfoList.add(countryCodeInfo);
        }

        // Sorting uses mCollator, so names are ordered by Chinese-locale rules rather than by raw
        // character codes.
        Collections.sort(countryCodeInfoList, new Comparator<CountryCodeInfo>() {
            public final int compare(CountryCodeInfo a, CountryCodeInfo b) {
                return mCollator.compare(a.getCountryName(), b.getCountryName());
            }
        });

        return countryCodeInfoList;
    }

    /**
     * Fills the caller's bean from forecast_information and then from current_conditions. It
     * returns the root so the caller can pass it to decodeForecastConditions(Element) without a
     * second download. When forecast_information is absent, it returns before current conditions
     * are read.
     */
    public Element decodeCurrentWeatherInfo(WeatherBean currentWeatherInfo,
                                            String currentWeatherUrl) throws Exception {
        Element root = readXmlRoot(currentWeatherUrl);
        // Takes the root's first child as the weather element, so that element must come first,
        // with no whitespace text before it.
        Element weatherNode = (Element) root.getFirstChild();
        Element forecastInfo = null;
        forecastInfo = (Element) weatherNode.getElementsByTagName(
                FORECAST_INFORMATION).item(0);
        if (forecastInfo == null || forecastInfo == null) {
            return root;
        }
        NodeList forecastInfoChildList = forecastInfo.getChildNodes();
        for (int i = 0; i < forecastInfoChildList.getLength(); i++) {
            Node forecastInfoChild = forecastInfoChildList.item(i);
            // Each child must be an element with a data attribute, as
            // convertNodeNameAndAttrValueToObj casts and reads it directly.
            convertNodeNameAndAttrValueToObj(forecastInfoChild, currentWeatherInfo);
        }

        Element currentConditions = null;
        currentConditions = (Element) weatherNode.getElementsByTagName(
                CURRENT_CONDITIONS).item(0);
        NodeList currentConditionsChildList = currentConditions.getChildNodes();
        for (int i = 0; i < currentConditionsChildList.getLength(); i++) {
            Node currentConditionsChild = currentConditionsChildList.item(i);
            // Runs after the forecast_information loop, so a field that both blocks set keeps the
            // current_conditions value.
            convertNodeNameAndAttrValueToObj(currentConditionsChild, currentWeatherInfo);
        }

        return root;
    }

    /**
     * Downloads the weather document and returns one bean per forecast_conditions element, in
     * document order, with the current conditions laid over the first entry.
     */
    public List<WeatherBean> decodeForecastConditions(String currentWeatherUrl) throws Exception {
        Element root = readXmlRoot(currentWeatherUrl);

        Element weatherNode = (Element) root.getFirstChild();
        NodeList forecastConditionsNodeList = weatherNode
                .getElementsByTagName(FORECAST_CONDITIONS);
        List<WeatherBean> forecastConditionsList = new ArrayList<WeatherBean>();
        for (int i = 0; i < forecastConditionsNodeList.getLength(); i++) {
            Node forecastConditionsNode = forecastConditionsNodeList.item(i);
            NodeList forecastConditionsChildNodeList = forecastConditionsNode.getChildNodes();
            WeatherBean weatherInfo = new WeatherBean();
            for (int j = 0; j < forecastConditionsChildNodeList.getLength(); j++) {
                Node forecastConditionsChildNode = forecastConditionsChildNodeList
                        .item(j);
                convertNodeNameAndAttrValueToObj(
                        forecastConditionsChildNode, weatherInfo);
            }
            forecastConditionsList.add(weatherInfo);
        }
        // An empty forecast list is returned at once, before current_conditions is looked up.
        if (forecastConditionsList == null || forecastConditionsList.size() <= 0) {
            return forecastConditionsList;
        }

        // The current conditions are merged into today's forecast entry
        WeatherBean currentWeatherInfo = forecastConditionsList.get(0);
        Element currentConditions = null;
        currentConditions = (Element) weatherNode.getElementsByTagName(
                CURRENT_CONDITIONS).item(0);
        NodeList currentConditionsChildList = currentConditions.getChildNodes();
        for (int i = 0; i < currentConditionsChildList.getLength(); i++) {
            Node currentConditionsChild = currentConditionsChildList.item(i);
            // A field that both the first forecast and current_conditions set ends with the
            // current value, while fields set only by the forecast are kept.
            convertNodeNameAndAttrValueToObj(currentConditionsChild, currentWeatherInfo);
        }

        return forecastConditionsList;
    }

    /**
     * Decodes forecasts from a root that has already been fetched, such as the one
     * decodeCurrentWeatherInfo returns, and a null root yields an empty list. Unlike the URL
     * overload, it does not merge current conditions into the first entry.
     */
    public List<WeatherBean> decodeForecastConditions(Element root) {
        List<WeatherBean> forecastConditionsList = new ArrayList<WeatherBean>();
        if (root == null) {
            return forecastConditionsList;
        }

        Element weatherNode = (Element) root.getFirstChild();
        NodeList forecastConditionsNodeList = weatherNode
                .getElementsByTagName(FORECAST_CONDITIONS);

        for (int i = 0; i < forecastConditionsNodeList.getLength(); i++) {
            Node forecastConditionsNode = forecastConditionsNodeList.item(i);
            NodeList forecastConditionsChildNodeList = forecastConditionsNode.getChildNodes();
            WeatherBean weatherInfo = new WeatherBean();
            for (int j = 0; j < forecastConditionsChildNodeList.getLength(); j++) {
                Node forecastConditionsChildNode = forecastConditionsChildNodeList
                        .item(j);
                convertNodeNameAndAttrValueToObj(
                        forecastConditionsChildNode, weatherInfo);
            }
            forecastConditionsList.add(weatherInfo);
        }

        return forecastConditionsList;
    }

    /**
     * Reads the node's data attribute and stores it in the bean field named by the tag, compared
     * case-insensitively, and ignores unknown tags. The node must be an Element that has a data
     * attribute, or the cast or getValue fails.
     */
    public void convertNodeNameAndAttrValueToObj(Node node, WeatherBean weatherInfo) {
        String nodeName = node.getNodeName();
        String attrValue = ((Element) node).getAttributeNode("data")
                .getValue();
        if (nodeName.equalsIgnoreCase(CITY)) {
            weatherInfo.setCity(attrValue);
        } else if (nodeName.equalsIgnoreCase(POSTAL_CODE)) {
            weatherInfo.setPostalCode(attrValue);
        } else if (nodeName.equalsIgnoreCase(LATITUDE_E6)) {
            weatherInfo.setLatitude(attrValue);
        } else if (nodeName.equalsIgnoreCase(LONGITUDE_E6)) {
            weatherInfo.setLongitude(attrValue);
        } else if (nodeName.equalsIgnoreCase(FORECAST_DATE)) {
            weatherInfo.setForecastDate(attrValue);
        } else if (nodeName.equalsIgnoreCase(CURRENT_DATE_TIME)) {

            // The value is such as "2011-05-10 14:00:00 +0000": a 24-hour time and its zone.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss Z");
            try {
                Date date = sdf.parse(attrValue);
                weatherInfo.setCurrentDateTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (nodeName.equalsIgnoreCase(UNIT_SYSTEM)) {
            weatherInfo.setUnitSystem(attrValue);
        } else if (nodeName.equalsIgnoreCase(CONDITION)) {
            weatherInfo.setCondition(attrValue);
        } else if (nodeName.equalsIgnoreCase(TEMP_F)) {
            weatherInfo.setTempF(attrValue);
        } else if (nodeName.equalsIgnoreCase(TEMP_C)) {
            weatherInfo.setTempC(attrValue);
        } else if (nodeName.equalsIgnoreCase(HUMIDITY)) {
            weatherInfo.setHumidity(attrValue);
        } else if (nodeName.equalsIgnoreCase(ICON)) {
            weatherInfo.setIcon(attrValue);
        } else if (nodeName.equalsIgnoreCase(WIND_CONDITION)) {
            weatherInfo.setWindCondition(attrValue);
        } else if (nodeName.equalsIgnoreCase(DAY_OF_WEEK)) {
            weatherInfo.setDayOfWeek(attrValue);
        } else if (nodeName.equalsIgnoreCase(LOW)) {
            weatherInfo.setTempL(attrValue);
        } else if (nodeName.equalsIgnoreCase(HIGH)) {
            weatherInfo.setTempH(attrValue);
        }
    }

    /**
     * A Chinese-locale collator used only by decodeCountryCodeInfoFromLocal; since instances come
     * only from getInstance, all callers share one collator.
     */
    private final Collator mCollator = Collator.getInstance(Locale.CHINA);

    /**
     * Maps a condition text, compared case-insensitively, to an icon name and fetches that icon.
     * Some groups have a night variant ending in "_n", chosen when isDayTime is false: "Partly
     * Cloudy" at night resolves to "weather_mostlysunny_n", while "Rain" gives "weather_rain" at
     * any time. Text that matches no group falls back to weather_sunny, and a null wInfo throws.
     */
    public static Bitmap getWeatherIcon(String wInfo, boolean isDayTime) {
        if (wInfo.equalsIgnoreCase("SUNNY")
                || wInfo.equalsIgnoreCase("CLEAR")) {
            return getWeatherIcon(isDayTime ? "weather_sunny" : "weather_sunny_n");
        } else if (wInfo.equalsIgnoreCase("MOSTLY SUNNY")
                || wInfo.equalsIgnoreCase("MOSTLY CLEAR")
                || wInfo.equalsIgnoreCase("PARTLY CLOUDY")) {
            return getWeatherIcon(isDayTime ? "weather_mostlysunny" : "weather_mostlysunny_n");
        } else if (wInfo.equalsIgnoreCase("CLOUDY")
                || wInfo.equalsIgnoreCase("OVERCAST")) {
            return getWeatherIcon("weather_cloudy");
        } else if (wInfo.equalsIgnoreCase("MOSTLY CLOUDY")
                || wInfo.equalsIgnoreCase("PARTLY CLEAR")
                || wInfo.equalsIgnoreCase("PARTLY SUNNY")) {
            return getWeatherIcon(isDayTime ? "weather_mostlycloudy" : "weather_mostlycloudy_n");
        } else if (wInfo.equalsIgnoreCase("RAIN")
                || wInfo.equalsIgnoreCase("HEAVY RAIN")) {
            return getWeatherIcon("weather_rain");
        } else if (wInfo.equalsIgnoreCase("SHOWERS")
                || wInfo.equalsIgnoreCase("DRIZZLE")) {
            return getWeatherIcon(isDayTime ? "weather_cloudyrain" : "weather_cloudyrain_n");
        } else if (wInfo.equalsIgnoreCase("CHANCE OF RAIN")
                || wInfo.equalsIgnoreCase("LIGHT RAIN")) {
            return getWeatherIcon("weather_lightrain");
        } else if (wInfo.equalsIgnoreCase("CHANCE OF SNOW")
                || wInfo.equalsIgnoreCase("MOSTLY CLOUDY WITH SNOW")) {
            return getWeatherIcon(isDayTime ? "weather_chancesnow" : "weather_chancesnow_n");
        } else if (wInfo.equalsIgnoreCase("CHANCE OF SHOWERS")
                || wInfo.equalsIgnoreCase("SCATTERED SHOWERS")) {
            return getWeatherIcon(isDayTime ? "weather_cloudyrain" : "weather_cloudyrain_n");
        } else if (wInfo.equalsIgnoreCase("STORM")
                || wInfo.equalsIgnoreCase("THUNDERSTORM")) {
            return getWeatherIcon("weather_storm");
        } else if (wInfo.equalsIgnoreCase("CHANCE OF STORM")
                || wInfo.equalsIgnoreCase("CHANCE OF TSTORM")
                || wInfo.equalsIgnoreCase("SCATTERED THUNDERSTORMS")
                || wInfo.equalsIgnoreCase("ISOLATED THUNDERSTORMS")) {
            return getWeatherIcon(isDayTime ? "weather_chancestorm" : "weather_chancestorm_n");
        } else if (wInfo.equalsIgnoreCase("RAIN AND SNOW")
                || wInfo.equalsIgnoreCase("FREEZING DRIZZLE")
                || wInfo.equalsIgnoreCase("SLEET")) {
            return getWeatherIcon("weather_icyrain");
        } else if (wInfo.equalsIgnoreCase("LIGHT SNOW")
                || wInfo.equalsIgnoreCase("SNOW")
                || wInfo.equalsIgnoreCase("ICY")) {
            return getWeatherIcon("weather_snow");
        } else if (wInfo.equalsIgnoreCase("WINDY")
                || wInfo.equalsIgnoreCase("FLURRIES")) {
            return getWeatherIcon("weather_flurries");
        } else if (wInfo.equalsIgnoreCase("MIST")
                || wInfo.equalsIgnoreCase("DUST")
                || wInfo.equalsIgnoreCase("FOG")
                || wInfo.equalsIgnoreCase("SMOKE")
                || wInfo.equalsIgnoreCase("SMOKE")) {
            return getWeatherIcon(isDayTime ? "weather_fog" : "weather_fog_n");
        } else if (wInfo.equalsIgnoreCase("HOT")) {
            return getWeatherIcon("weather_sunny");
        }

        return getWeatherIcon("weather_sunny");
    }

    /**
     * Downloads WEATHER_URL + fileName + ".png", saves it in the cache directory under Utils.MD5
     * of the name, and returns it. On any exception it returns whatever had been decoded so far,
     * so a bitmap that downloaded but failed to save is still returned, and null comes back if the
     * download failed. The finally block closes the stream and disconnects in every case.
     */
    private static Bitmap getBitmapAndCacheFromURL(String fileName) {
        File dir = new File(WEATHER_PHOTO_PATH);
        // mkdirs creates the whole cache path, parent folders included, before the first save.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileUrl = WEATHER_URL + fileName + ".png";
        InputStream is = null;
        HttpURLConnection conn = null;
        Bitmap bitmap = null;
        try {
            URL myFileUrl = new URL(fileUrl);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            // 8 * 1000 milliseconds gives both the connect and the read timeout 8 seconds.
            conn.setConnectTimeout(8 * 1000);
            conn.setReadTimeout(8 * 1000);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            FileUtils.savePngFile(bitmap, WEATHER_PHOTO_PATH + Utils.MD5(fileName));
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Loads a cached icon at full size, since inSampleSize 1 means no downscaling, or returns null
     * when no cache file exists for the name.
     */
    private static Bitmap getBitmapForLocalFile(String fileName) {
        String filePath = WEATHER_PHOTO_PATH + Utils.MD5(fileName);
        File file = new File(filePath);
        Bitmap bm = null;
        if (file.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            bm = BitmapFactory.decodeFile(filePath, opts);
        }
        return bm;
    }

    /**
     * Checks the cache first and the network second: a hit on external storage avoids any
     * download, and a miss downloads and saves the icon so the next call finds it in the cache.
     */
    private static Bitmap getWeatherIcon(String weather) {
        Bitmap bm = getBitmapForLocalFile(weather);
        return bm != null ? bm : getBitmapAndCacheFromURL(weather);
    }
}

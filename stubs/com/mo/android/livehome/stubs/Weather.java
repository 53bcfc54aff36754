/*
 * Serves made-up weather over HTTP for StandInServer: Api builds one XML reply of current
 * conditions and a four-day forecast, and Icon draws a 32-pixel disc PNG for an icon name. Both
 * replies are computed, not observed: day() turns the city's January and July means from
 * cities.txt into a cosine over the year and shifts low, high and a day number n by a hash of city
 * and date, so the same city and date always give the same weather. That n picks the condition,
 * humidity and wind, and the icon's hue is a hash of its name.
 */
package com.mo.android.livehome.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the iGoogle weather service the weather widgets read (www.google.com/ig/api) and for
 * the weather icons (icons.example/weather/<name>.png), served by StandInServer.
 * /ig/api?weather=<city>&hl=<en|zh-cn> answers the compact XML WeatherNetMsg parses (no text
 * between elements): today and the next three days, worked out for the city of stubs/weather/cities.txt
 * from its seasonal means and the date; °F and English for hl=en, °C and Chinese day and condition
 * names (GBK) for hl=zh-cn; an unknown city gets a problem_cause. An icon is a disc whose colour comes
 * from the icon's name, bright by day and dark for the night (_n) icons.
 */
class Weather {
	static final String API = "/ig/api";
	static final String ICONS = "/weather/";

	private static final String[] DAYS_EN = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
	private static final String[] DAYS_ZH = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	private static final Map<String, String> ZH = new HashMap<String, String>();
	static {
		String[] pairs = { "Sunny", "晴", "Clear", "晴", "Mostly Sunny", "以晴为主", "Partly Cloudy", "局部多云",
				"Mostly Cloudy", "多云", "Cloudy", "阴", "Overcast", "阴", "Chance of Rain", "可能有雨", "Light Rain",
				"小雨", "Rain", "雨", "Showers", "阵雨", "Thunderstorm", "雷阵雨", "Light Snow", "小雪", "Fog", "雾" };
		for (int i = 0; i < pairs.length; i += 2) {
			ZH.put(pairs[i], pairs[i + 1]);
		}
	}

	static class Api implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			Map<String, String> q = StandInServer.query(exchange);
			boolean zh = "zh-cn".equalsIgnoreCase(q.get("hl"));
			String[] city = find(q.get("weather"));
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><xml_api_reply version=\"1\"><weather>");
			if (city == null) {
				xml.append("<problem_cause data=\"\"/>");
			} else {
				LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
				int[] today = day(city, now.toLocalDate());
				int tempF = today[0] + (today[1] - today[0]) * 2 / 3;
				xml.append("<forecast_information>").append(leaf("city", city[0])).append(leaf("postal_code", city[0]))
						.append(leaf("latitude_e6", "")).append(leaf("longitude_e6", ""))
						.append(leaf("forecast_date", now.toLocalDate().toString()))
						.append(leaf("current_date_time", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + " +0000"))
						.append(leaf("unit_system", zh ? "SI" : "US")).append("</forecast_information>");
				xml.append("<current_conditions>").append(leaf("condition", condition(city, today[2], zh)))
						.append(leaf("temp_f", String.valueOf(tempF))).append(leaf("temp_c", String.valueOf(celsius(tempF))))
						.append(leaf("humidity", "Humidity: " + (40 + today[2] % 50) + "%"))
						.append(leaf("icon", "/ig/images/weather/" + sky(city, today[2]).toLowerCase(Locale.US).replace(' ', '_') + ".gif"))
						.append(leaf("wind_condition", "Wind: " + "NESW".charAt(today[2] % 4) + " at " + (today[2] % 15) + " mph"))
						.append("</current_conditions>");
				for (int i = 0; i < 4; i++) {
					LocalDate date = now.toLocalDate().plusDays(i);
					int[] d = day(city, date);
					int dow = date.getDayOfWeek().getValue() - 1;
					xml.append("<forecast_conditions>").append(leaf("day_of_week", zh ? DAYS_ZH[dow] : DAYS_EN[dow]))
							.append(leaf("low", String.valueOf(zh ? celsius(d[0]) : d[0])))
							.append(leaf("high", String.valueOf(zh ? celsius(d[1]) : d[1])))
							.append(leaf("icon", "/ig/images/weather/" + sky(city, d[2]).toLowerCase(Locale.US).replace(' ', '_') + ".gif"))
							.append(leaf("condition", condition(city, d[2], zh))).append("</forecast_conditions>");
				}
			}
			xml.append("</weather></xml_api_reply>");
			StandInServer.reply(exchange, 200, "text/xml; charset=" + (zh ? "GBK" : "UTF-8"),
					xml.toString().getBytes(zh ? "GBK" : "UTF-8"));
		}
	}

	static class Icon implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String name = exchange.getRequestURI().getPath().substring(ICONS.length());
			if (!name.matches("weather_[a-z]+(_n)?\\.png")) {
				StandInServer.reply(exchange, 404, "text/plain", "no such icon".getBytes("UTF-8"));
				return;
			}
			boolean night = name.endsWith("_n.png");
			float hue = Math.floorMod(name.replace("_n.png", ".png").hashCode(), 360) / 360f;
			int rgb = Color.HSBtoRGB(hue, 0.7f, night ? 0.45f : 0.95f);
			BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
			for (int x = 0; x < 32; x++) {
				for (int y = 0; y < 32; y++) {
					if ((x - 15.5) * (x - 15.5) + (y - 15.5) * (y - 15.5) <= 15 * 15) {
						image.setRGB(x, y, rgb);
					}
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			StandInServer.reply(exchange, 200, "image/png", png.toByteArray());
		}
	}

	/** The row of cities.txt for the city asked for: name, January and July means, range, conditions. */
	private static String[] find(String name) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get("stubs/weather/cities.txt"), StandardCharsets.UTF_8);
		for (String line : lines) {
			String[] row = line.split("\t");
			if (!line.startsWith("#") && row[0].equalsIgnoreCase(name)) {
				return row;
			}
		}
		return null;
	}

	/** Low and high °F of the date (the seasonal mean, moved by a few degrees a day) and a number of the day. */
	private static int[] day(String[] city, LocalDate date) {
		double jan = Integer.parseInt(city[1]), jul = Integer.parseInt(city[2]);
		int range = Integer.parseInt(city[3]);
		double mean = (jan + jul) / 2 + (jan - jul) / 2 * Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.0);
		int n = Math.floorMod((city[0] + date).hashCode(), 1000);
		int low = (int) Math.round(mean - range / 2.0) + n % 9 - 4;
		return new int[] { low, low + range + n % 5 - 2, n };
	}

	private static String sky(String[] city, int n) {
		String[] conditions = city[4].split(",");
		return conditions[n % conditions.length];
	}

	private static String condition(String[] city, int n, boolean zh) {
		return zh ? ZH.get(sky(city, n)) : sky(city, n);
	}

	private static int celsius(int f) {
		return Math.round((f - 32) * 5 / 9f);
	}

	private static String leaf(String name, String data) {
		return "<" + name + " data=\"" + data + "\"/>";
	}
}

// Stands in for the webservice.webxml.com.cn web services the tools call: the number lookup
// (MobileCodeWS getMobileCodeInfo, used by MANumberSearch) and the weather
// (WeatherWebService getWeatherbyCityName, used by MAWhetherSearch). It answers from the small
// tables below, in the XML form those screens parse. The app reaches it through the JVM's hosts
// file (stubs/hosts). Start: java stubs/WebXmlStub.java [port], port 80 by default.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class WebXmlStub {
    // number prefix (first 7 digits) -> province, city, card type
    static final String[][] PREFIXES = {
        {"1380013", "北京", "北京", "北京移动全球通卡"},
        {"1391021", "上海", "上海", "上海移动神州行卡"},
        {"1302000", "广东", "广州", "广东联通如意通卡"},
        {"1331000", "四川", "成都", "四川电信天翼卡"},
    };
    // city -> province, city code, then for three days: low, high, sky, wind
    static final String[][] CITIES = {
        {"北京", "北京", "54511", "-5", "6", "晴", "北风3-4级", "-4", "7", "多云", "微风", "-3", "5", "阴", "南风2级"},
        {"上海", "上海", "58367", "4", "10", "多云转小雨", "东风3级", "5", "9", "小雨", "东北风3级", "3", "8", "阴转晴", "北风4级"},
        {"广州", "广东", "59287", "14", "22", "晴", "微风", "15", "23", "晴转多云", "微风", "16", "21", "阵雨", "东南风2级"},
    };

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/WebServices/MobileCodeWS.asmx/getMobileCodeInfo", ex -> answer(ex, mobileCode(query(ex).get("mobileCode"))));
        server.createContext("/WebServices/WeatherWebService.asmx/getWeatherbyCityName", ex -> answer(ex, weather(query(ex).get("theCityName"))));
        server.start();
        System.out.println("WebXmlStub listening on 127.0.0.1:" + port);
        System.out.flush();
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> m = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null)
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0)
                    m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        return m;
    }

    static String mobileCode(String number) {
        String text = "手机号码错误";
        if (number != null && number.matches("1\\d{6,10}")) {
            text = "没有此号码记录";
            for (String[] p : PREFIXES)
                if (number.startsWith(p[0]))
                    text = number + "：" + p[1] + " " + p[2] + " " + p[3];
        }
        return "<string xmlns=\"http://WebXml.com.cn/\">" + esc(text) + "</string>";
    }

    // The answer's 23 strings: province, city, city code, city picture, update time, then today
    // (temperature, "date sky", wind, two pictures), today's live report, the living index,
    // tomorrow and the day after (five strings each), and a line on the city.
    static String weather(String city) {
        StringBuilder sb = new StringBuilder("<ArrayOfString xmlns=\"http://WebXml.com.cn/\">");
        String[] c = null;
        for (String[] row : CITIES)
            if (row[0].equals(city))
                c = row;
        if (c == null) {
            sb.append(item("查询结果为空"));
        } else {
            LocalDate today = LocalDate.now();
            sb.append(item(c[1])).append(item(c[0])).append(item(c[2])).append(item(c[2] + ".jpg"));
            sb.append(item(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
            for (int d = 0; d < 3; d++) {
                int o = 3 + d * 4;
                sb.append(item(c[o] + "℃/" + c[o + 1] + "℃"));
                sb.append(item(today.plusDays(d).format(DateTimeFormatter.ofPattern("M月d日")) + " " + c[o + 2]));
                sb.append(item(c[o + 3])).append(item("0.gif")).append(item("0.gif"));
                if (d == 0)
                    sb.append(item("今日天气实况：" + c[o + 2] + "；" + c[o + 3])).append(item("无"));
            }
            sb.append(item(c[0] + "，城市代码" + c[2] + "。"));
        }
        return sb.append("</ArrayOfString>").toString();
    }

    static String item(String s) {
        return "<string>" + esc(s) + "</string>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void answer(HttpExchange ex, String xml) throws java.io.IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8);
        System.out.println(ex.getRequestURI().getPath() + " -> " + body.length + " bytes");
        System.out.flush();
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}

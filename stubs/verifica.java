// Stand-in for the app's server (verifica.php), which can't be had here: a small working replacement.
// It keeps in memory the terminals named on its command line and which of them are in use,
// and always refuses the demo's activation code (modo=clave).
// Run: java stubs/verifica.java PORT TERMINAL...   (serves /demo_atental/verifica.php on 127.0.0.1:PORT)
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class verifica {
	public static void main(String[] args) throws Exception {
		List<String> terms = List.of(args).subList(1, args.length);
		Set<String> en_uso = new HashSet<String>();
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		servidor.createContext("/demo_atental/verifica.php", ex -> {
			Map<String, String> param = new HashMap<String, String>();
			for (String par : ex.getRequestURI().getRawQuery().split("&")) {
				String[] sep = par.split("=", 2);
				if (sep.length == 2) {param.put(sep[0], URLDecoder.decode(sep[1], StandardCharsets.UTF_8));}
			}
			String modo = param.getOrDefault("modo", "");
			String resp = "no_hab";
			if (modo.equals("cambiar")) {
				en_uso.remove(param.get("term_ant"));
				en_uso.add(param.get("term_sel"));
			}
			if (modo.equals("terms") || modo.equals("cambiar")) {
				StringBuilder lista = new StringBuilder();
				for (String t : terms) {
					lista.append(lista.length() > 0 ? "@" : "").append(t).append(en_uso.contains(t) ? "*" : "");
				}
				resp = lista.toString();
			}
			byte[] b = (resp + "###").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		servidor.start();
	}
}

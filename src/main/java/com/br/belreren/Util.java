package com.br.belreren;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared across the app: dates in the app format ("dd/MM/yyyy HH:mm") and the
 * server format ("yyyy-MM-dd HH:mm:ss"), pt-BR number formatting, CPF check, mask removal,
 * keyboard, network and toast helpers, and the keys of values kept in the "appPreferences" file.
 */
public class Util {

	// Chaves das preferencias (Config.get/savePreferencesString)
	public static final String FORCE_MENU_RELOAD = "force_menu_reload";
	public static final String URL_CRM_PREFERENCE = "url_crm";
	public static final String USA_AGENDA_ONLINE = "usa_agenda_online";
	public static final String PASSWORD_REQUEST_CPF = "password_request_cpf";
	public static final String PASSWORD_REQUEST_EMAIL = "password_request_email";
	/**
	 * Holds the moment the recovery code was requested, as Config.hojeString() gives it
	 * ("dd/MM/yyyy HH:mm:ss"); ValidaCodigoActivity counts the seconds since then.
	 */
	public static final String PASSWORD_REQUEST_DATE = "password_request_date";
	public static final String PASSWORD_REQUEST_CODE = "password_request_code";
	public static final String PASSWORD_CLIENT_ID = "password_client_id";

	/**
	 * Year fields accepted by ModelCar.separaAnoModelo: "2019", "19/20" or "2019/2020".
	 */
	public static final Pattern sAnoModeloRegex = Pattern.compile("\\d{4}|(\\d{2}|\\d{4})/(\\d{2}|\\d{4})");

	private static final String FORMATO_APP = "dd/MM/yyyy HH:mm";
	private static final String FORMATO_DATA = "dd/MM/yyyy";
	private static final String FORMATO_BANCO = "yyyy-MM-dd";

	/**
	 * Tried in this order; a longer pattern comes first because parse ignores trailing text.
	 */
	private static final String[] FORMATOS_ACEITOS = {
			"dd/MM/yyyy HH:mm:ss", FORMATO_APP, FORMATO_DATA,
			"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", FORMATO_BANCO };

	private static final Locale LOCALE_BR = new Locale("pt", "BR");

	/**
	 * Parses a date in any of the app or server formats. Throws ParseException when none fits.
	 */
	private static Date parseData(String data) throws ParseException {
		// A null date skips the loop and ends in the ParseException below.
		if (data != null) {
			for (String formato : FORMATOS_ACEITOS) {
				try {
					// A new formatter on every try, since SimpleDateFormat is not thread-safe and
					// these helpers are also called from background tasks. It is lenient by
					// default, so a day 32 rolls into the next month instead of failing.
					return new SimpleDateFormat(formato).parse(data.trim());
				} catch (ParseException ex) {
					// tenta o proximo formato
				}
			}
		}
		throw new ParseException("Data invalida: " + data, 0);
	}

	/**
	 * Server datetime ("2024-03-05 14:30:00") to the app format ("05/03/2024 14:30").
	 */
	public static String formataData(String data) throws ParseException {
		return new SimpleDateFormat(FORMATO_APP).format(parseData(data));
	}

	/**
	 * App date ("05/03/2024") to the server date ("2024-03-05").
	 */
	public static String formataDataBanco(String data) throws ParseException {
		return new SimpleDateFormat(FORMATO_BANCO).format(parseData(data));
	}

	/**
	 * Formats epoch milliseconds with the given SimpleDateFormat pattern, e.g. "MMMM yyyy".
	 */
	public static String getDate(long milliSeconds, String dateFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		return formatter.format(new Date(milliSeconds));
	}

	/**
	 * The first day of the month of the given date, e.g. "17/03/2024 10:00" gives "01/03/2024".
	 * An unreadable date is logged and gives "".
	 */
	public static String getFirstDayOfDate(String data) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(parseData(data));
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			return new SimpleDateFormat(FORMATO_DATA).format(calendar.getTime());
		} catch (ParseException ex) {
			Log.e("Util", "getFirstDayOfDate: " + ex.getMessage());
			return "";
		}
	}

	/**
	 * Epoch milliseconds of local midnight of the date ("dd/MM/yyyy"); the time part, if any, is
	 * dropped. An unreadable date gives null.
	 */
	public static Long getLongDateFromDateString(String data) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(parseData(data));
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			return calendar.getTimeInMillis();
		} catch (ParseException ex) {
			Log.e("Util", "getLongDateFromDateString: " + ex.getMessage());
			return null;
		}
	}

	/**
	 * Epoch milliseconds of the date and time ("dd/MM/yyyy HH:mm[:ss]"). An unreadable date gives
	 * null.
	 */
	public static Long getLongDateTimeFromDateString(String data) {
		try {
			return parseData(data).getTime();
		} catch (ParseException ex) {
			Log.e("Util", "getLongDateTimeFromDateString: " + ex.getMessage());
			return null;
		}
	}

	/**
	 * Epoch milliseconds of the date read with the given pattern. An unreadable date is logged and
	 * gives 0.
	 */
	public static long getLongDateTimeFromDateString(String data, String dateFormat) {
		try {
			return new SimpleDateFormat(dateFormat).parse(data).getTime();
		} catch (ParseException ex) {
			Log.e("Util", "getLongDateTimeFromDateString: " + ex.getMessage());
			return 0;
		}
	}

	/**
	 * Epoch milliseconds to "dd/MM/yyyy".
	 */
	public static String getStringDateFromDateLong(Long data) {
		// Unboxing a null Long throws NullPointerException.
		return new SimpleDateFormat(FORMATO_DATA).format(new Date(data));
	}

	/**
	 * Epoch milliseconds to "dd/MM/yyyy HH:mm".
	 */
	public static String getStringDateTimeFromDateLong(Long data) {
		return new SimpleDateFormat(FORMATO_APP).format(new Date(data));
	}

	/**
	 * Whole hours from the date until now: positive for a past date. Used with the "last update"
	 * values saved by Config.hojeString. An unreadable date is logged and gives 0.
	 */
	public static long howManyHoursFromToday(String data) {
		long hours = 0;
		try {
			Calendar hoje = Calendar.getInstance();
			// Integer division truncates toward zero: 90 minutes ago gives 1, 90 minutes ahead
			// gives -1. Catching Exception also turns a null date into 0.
			hours = (hoje.getTimeInMillis() - parseData(data).getTime()) / (60 * 60 * 1000);
		} catch (Exception ex) {
			Log.e("HOW MANY HOURS", "Erro: " + ex.getMessage());
		}
		return hours;
	}

	/**
	 * Whole seconds from the date until now: positive for a past date, negative for a future one.
	 * An unreadable date is logged and gives 0.
	 */
	public static Long howManySecondsFromToday(String data) {
		long seconds = 0;
		try {
			Calendar hoje = Calendar.getInstance();
			seconds = (hoje.getTimeInMillis() - parseData(data).getTime()) / 1000;
		} catch (Exception ex) {
			Log.e("HOW MANY SECONDS", "Erro: " + ex.getMessage());
		}
		return seconds;
	}

	/**
	 * Whole days from the date (server or app format) until now, e.g. 36 hours ago gives 1.
	 */
	public static long quantosDias(String data) throws ParseException {
		Calendar hoje = Calendar.getInstance();
		// 24 * 60 * 60 * 1000 = 86,400,000 still fits in an int. Unlike the helpers above, an
		// unreadable date throws here.
		return (hoje.getTimeInMillis() - parseData(data).getTime()) / (24 * 60 * 60 * 1000);
	}

	/**
	 * Adds quantidade units to the date and gives "dd/MM/yyyy". The unit is "d" (days), "m"
	 * (months) or "y" (years). An empty or unreadable date, or a null amount, gives null.
	 */
	public static String dateAdd(String data, Long quantidade, String unidade) {
		if (TextUtils.isEmpty(data) || quantidade == null) return null;
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(parseData(data));
			int campo = Calendar.DATE;
			// Any unit other than "m" or "y", null included, counts as days.
			if ("m".equals(unidade)) campo = Calendar.MONTH;
			if ("y".equals(unidade)) campo = Calendar.YEAR;
			// Calendar.add clamps the day, e.g. 31/01/2024 plus 1 "m" gives 29/02/2024; intValue
			// truncates amounts beyond the int range.
			calendar.add(campo, quantidade.intValue());
			return new SimpleDateFormat(FORMATO_DATA).format(calendar.getTime());
		} catch (ParseException ex) {
			Log.e("Util", "dateAdd: " + ex.getMessage());
			return null;
		}
	}

	/**
	 * How long ago the date was, as short text: "hoje", "ontem" or "há N dias". An empty or
	 * unreadable date (never checked) gives "nunca".
	 */
	public static String dateDiffInTimeFromDate(String data) {
		if (TextUtils.isEmpty(data)) return "nunca";
		Long dia = getLongDateFromDateString(data);
		if (dia == null) return "nunca";
		Long hoje = getLongDateFromDateString(Config.hojeString(0, false, false));
		// Midnight to midnight, rounded so a daylight-saving shift does not lose a day.
		long dias = Math.round((hoje - dia) / (24 * 60 * 60 * 1000.0));
		// A date in the future also gives "hoje".
		if (dias <= 0) return "hoje";
		if (dias == 1) return "ontem";
		return "há " + dias + " dias";
	}

	/**
	 * Formats a number with the pattern in pt-BR ("." groups, "," decimals) with exactly
	 * "decimais" decimal places, e.g. (1234.5, "###,###.##", 2, false) gives "1.234,50". With
	 * moeda the text starts with "R$ ".
	 */
	public static String numberFormat(double valor, String pattern, int decimais, boolean moeda) {
		DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(LOCALE_BR));
		df.setMinimumFractionDigits(decimais);
		df.setMaximumFractionDigits(decimais);
		// HALF_UP rounds ties away from zero: 0.125 with 2 decimals gives "0,13", where the
		// default HALF_EVEN would give "0,12".
		df.setRoundingMode(RoundingMode.HALF_UP);
		return (moeda ? "R$ " : "") + df.format(valor);
	}

	/**
	 * Same as the double form for a number kept as text with "." as decimal point, e.g.
	 * "12345" or "1500.5". Text that is not a number (such as "") is given back unchanged, null as "".
	 */
	public static String numberFormat(String valor, String pattern, int decimais, boolean moeda) {
		try {
			return numberFormat(Double.parseDouble(valor), pattern, decimais, moeda);
		} catch (Exception ex) {
			// Catching Exception covers both null, which parseDouble rejects with
			// NullPointerException, and text that is not a number.
			return valor == null ? "" : valor;
		}
	}

	/**
	 * Every word with its first letter upper case and the rest lower case, e.g.
	 * "CONCESSIONARIA centro" gives "Concessionaria Centro".
	 */
	public static String capitalizer(String texto) {
		if (TextUtils.isEmpty(texto)) return texto;
		StringBuilder sb = new StringBuilder();
		boolean inicio = true;
		for (char c : texto.toLowerCase().toCharArray()) {
			sb.append(inicio ? Character.toUpperCase(c) : c);
			// Only whitespace starts a new word, so "SÃO-PAULO" gives "São-paulo".
			inicio = Character.isWhitespace(c);
		}
		return sb.toString();
	}

	/**
	 * The first letter upper case, the rest lower case, e.g. "TROCA DE OLEO" gives "Troca de oleo".
	 */
	public static String capitalizeFirstOnly(String texto) {
		if (TextUtils.isEmpty(texto)) return texto;
		return texto.substring(0, 1).toUpperCase() + texto.substring(1).toLowerCase();
	}

	/**
	 * The first letter upper case, the rest unchanged, e.g. "valor da NF" gives "Valor da NF".
	 */
	public static String capitalizeFirstCharOnly(String texto) {
		if (TextUtils.isEmpty(texto)) return texto;
		return texto.substring(0, 1).toUpperCase() + texto.substring(1);
	}

	/**
	 * Removes the mask characters of CPF, phone, plate and odometer fields: ".", "-", "/", "(",
	 * ")" and spaces, e.g. "(51) 9999-0000" gives "5199990000" and "12.345" gives "12345".
	 */
	public static String limpaMascara(String texto) {
		// The "-" is escaped so it is taken literally, not as a range; a null text throws
		// NullPointerException.
		return texto.replaceAll("[.\\-/() ]", "");
	}

	/**
	 * Checks the two check digits of a CPF (masked or not). Eleven equal digits are rejected.
	 */
	public static boolean isValidCPF(String cpf) {
		String numeros = limpaMascara(cpf);
		// Repeated digits such as eleven zeros pass the check-digit sums, so they are refused
		// first.
		if (!numeros.matches("\\d{11}") || numeros.matches("(\\d)\\1{10}")) return false;

		for (int digito = 9; digito <= 10; digito++) {
			int soma = 0;
			for (int i = 0; i < digito; i++) {
				// Weights run from digito + 1 down to 2, e.g. 10 to 2 over the first nine digits
				// for the first check digit.
				soma += (numeros.charAt(i) - '0') * (digito + 1 - i);
			}
			// Example: nine digits 123456789 give a sum of 210; 2100 % 11 = 10, which becomes 0,
			// so the first check digit must be 0.
			int resto = (soma * 10) % 11;
			if (resto == 10) resto = 0;
			if (resto != numeros.charAt(digito) - '0') return false;
		}
		return true;
	}

	/**
	 * Every web address found in the text, in order; an empty array when there is none.
	 */
	public static String[] extractLinks(String texto) {
		ArrayList<String> links = new ArrayList<String>();
		if (texto != null) {
			Matcher m = Patterns.WEB_URL.matcher(texto);
			while (m.find()) {
				links.add(m.group());
			}
		}
		return links.toArray(new String[links.size()]);
	}

	public static String urlRemoveSpace(String url) {
		return url.replace(" ", "");
	}

	public static boolean isEmpty(Collection<?> colecao) {
		return colecao == null || colecao.isEmpty();
	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = new View(activity);
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideSoftKeyboard(IBinder windowToken) {
		CRMApp.getInputMethodManager().hideSoftInputFromWindow(windowToken, 0);
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = CRMApp.getConnectivityManager();
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no network, getActiveNetworkInfo gives null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * Shows the toast on the main thread, so AsyncTask.doInBackground may call it too.
	 */
	public static void showToastMessage(final String mensagem, final int duracao, final Context context) {
		// The toast appears after this method returns, so the context must still be usable when
		// the post runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, mensagem, duracao).show();
			}
		});
	}
}

/*
 * Sends every request through one path: a public method builds its body with body or signup, or
 * takes a JSON string, and call hands it to post, which opens the connection and writes UTF-8
 * bytes of fixed length, then passes the connection to reply for status checks, cookie capture and
 * reading the text; call finally binds that text with the shared mapper. addReading goes through
 * postMultipart instead and updates dataProgress as the photo is written, so another thread can
 * poll getDataProgress. The dashboard, house details and all-services calls bind the text
 * themselves and keep it on the result. Instance state is the shared mapper and the progress
 * value.
 */
package com.ralvibex.glideutilities.services;

import com.ralvibex.glideutilities.jackson.common.FibreAvailability;
import com.ralvibex.glideutilities.jackson.common.GlideUsers;
import com.ralvibex.glideutilities.jackson.common.SignupSuccess;
import com.ralvibex.glideutilities.jackson.common.Success;
import com.ralvibex.glideutilities.jackson.common.SuccessResult;
import com.ralvibex.glideutilities.jackson.invitedtenant.InvitedTenantTenantDetails;
import com.ralvibex.glideutilities.jackson.multisite.dashboard.HouseService;
import com.ralvibex.glideutilities.jackson.multisite.dashboard.MultisiteDashboardDetails;
import com.ralvibex.glideutilities.jackson.tenant.AccountLoginAssociated;
import com.ralvibex.glideutilities.jackson.tenant.AllServices;
import com.ralvibex.glideutilities.jackson.tenant.ExistenceCheck;
import com.ralvibex.glideutilities.jackson.tenant.GlidePackages;
import com.ralvibex.glideutilities.jackson.tenant.SearchPremises;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.HouseDetails;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.MeterReading;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.TenantDashboardDetails;
import com.ralvibex.glideutilities.jackson.tenant.mybills.MyBills;
import com.ralvibex.glideutilities.jackson.tenant.mybills.PaymentPlanDetails;
import com.ralvibex.glideutilities.jackson.tenant.support.TicketRespons;
import com.ralvibex.glideutilities.jackson.tenant.support.Tickets;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.json.JSONException;

/**
 * The app's client for its backend. Every call is a POST of a JSON object to base URL + "api/" +
 * the method name; the base URL is the system property glide.api.url. The two logins store the
 * session cookie of the reply in the Cookie they are given; the other calls send it back. Replies
 * are read into the Jackson models; a reply that is not 2xx is an IOException.
 */
public class GlideApi {

	/**
	 * Created when the class loads; with the constructor private, getInstance returns this same
	 * object to every caller, so all callers share one mapper and one dataProgress.
	 */
	private static final GlideApi instance = new GlideApi();
	/**
	 * Milliseconds, used for both the connect and the read timeout, so a stalled server makes a
	 * call fail with an IOException after about 30 seconds at either stage.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * Turning this feature off makes unknown keys be skipped for every type read here, not just
	 * for classes marked with ignoreUnknown.
	 */
	private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * Percentage of the last addReading request written so far, 0..100.
	 */
	private volatile int dataProgress = 0;

	private GlideApi() {
	}

	public static GlideApi getInstance() {
		return instance;
	}

	/**
	 * The key the sign-up requests carry as "key".
	 */
	public static String getApiKey() {
		// Read from the system property on each call, so a change to glide.api.key affects later
		// requests; without the property the default is used.
		return System.getProperty("glide.api.key", "android");
	}

	/**
	 * Can be read from another thread while addReading runs; the field is volatile, so each read
	 * sees the latest value written.
	 */
	public int getDataProgress() {
		return dataProgress;
	}

	/*** LOGIN AND ACCOUNT ***/

	public AccountLoginAssociated glideLoginWithAccountAssociated(String email, String password, Cookie cookie) throws IOException {
		// If the Cookie already holds a value, open sends it with this request too; reply then
		// replaces it with the session the server sets.
		return call("glideLoginWithAccountAssociated", body("email", email, "password", password), cookie, AccountLoginAssociated.class);
	}

	public AccountLoginAssociated facebookLogin(String fbAccessToken, Cookie cookie) throws IOException {
		return call("facebookLogin", body("fbAccessToken", fbAccessToken), cookie, AccountLoginAssociated.class);
	}

	public Success selectAccount(int id, String type, Cookie cookie) throws IOException {
		return call("selectAccount", body("id", id, "type", type), cookie, Success.class);
	}

	public Success logout(Cookie cookie) throws IOException {
		// body() with no pairs is an empty map, sent as {}.
		return call("logout", body(), cookie, Success.class);
	}

	/**
	 * Returns null when the e-mail is not registered (the server answers 404).
	 */
	public SuccessResult forgotPassword(String email) throws IOException {
		// Only the 404 case is caught here; other statuses, timeouts and parse errors still reach
		// the caller as IOException.
		try {
			// No cookie: the request carries no session, and any Set-Cookie in the reply is
			// ignored.
			return call("forgotPassword", body("email", email), null, SuccessResult.class);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	public Success resetPassword(String code, boolean flag, String password, String repeated) throws IOException {
		// flag is written as a JSON true or false, the other values as strings.
		return call("resetPassword", body("code", code, "flag", flag, "password", password, "repeated", repeated), null, Success.class);
	}

	public Success changePassword(String oldPassword, String newPassword, String repeatedPassword, Cookie cookie) throws IOException {
		return call("changePassword", body("oldPassword", oldPassword, "newPassword", newPassword, "repeatedPassword", repeatedPassword), cookie, Success.class);
	}

	public Success changeContactDetails(String email, String phone, Cookie cookie) throws IOException {
		return call("changeContactDetails", body("email", email, "phone", phone), cookie, Success.class);
	}

	public Success saveBankDetails(String accountNumber, String sortCode, String forwardingAddress, Cookie cookie) throws IOException {
		return call("saveBankDetails", body("accountNumber", accountNumber, "sortCode", sortCode, "forwardingAddress", forwardingAddress), cookie, Success.class);
	}

	public Success connectToFacebook(String fbAccessToken, Cookie cookie) throws IOException {
		return call("connectToFacebook", body("fbAccessToken", fbAccessToken), cookie, Success.class);
	}

	public TenantDashboardDetails getTenantDashboardDetails(Cookie cookie) throws IOException, JSONException {
		// Uses post rather than call so the raw text is still available after binding.
		String reply = post("getTenantDashboardDetails", body(), cookie);
		TenantDashboardDetails tenantDashboardDetails = mapper.readValue(reply, TenantDashboardDetails.class);
		// Set after readValue, so it holds the full reply exactly as received, whatever keys the
		// model bound.
		tenantDashboardDetails.setResponseText(reply);
		return tenantDashboardDetails;
	}

	public MultisiteDashboardDetails getMultisiteDashboardDetails(Cookie cookie) throws IOException {
		String reply = post("getMultisiteDashboardDetails", body(), cookie);
		MultisiteDashboardDetails multisiteDashboardDetails = mapper.readValue(reply, MultisiteDashboardDetails.class);
		multisiteDashboardDetails.setResponseText(reply);
		return multisiteDashboardDetails;
	}

	public GlideUsers getAllUsers(Cookie cookie) throws IOException {
		return call("getAllUsers", body(), cookie, GlideUsers.class);
	}

	/*** HOUSE, READINGS, PAYMENTS ***/

	public HouseDetails getHouseDetails(int id, Cookie cookie) throws IOException {
		String reply = post("getHouseDetails", body("id", id), cookie);
		HouseDetails houseDetails = mapper.readValue(reply, HouseDetails.class);
		// HouseDetails names this setter setResponseString, unlike the other models here.
		houseDetails.setResponseString(reply);
		return houseDetails;
	}

	public HouseService[] getHousesDetails(Cookie cookie) throws IOException {
		// The reply must be a JSON array; Jackson binds each element to a HouseService.
		return call("getHousesDetails", body(), cookie, HouseService[].class);
	}

	/**
	 * Sends the reading as multipart/form-data, with the photo when photoPath names a file (null
	 * or "" sends none).
	 */
	public Success addReading(MeterReading meterReading, Cookie cookie, String photoPath) throws IOException {
		// The reading's id goes out as houseId; readingId, status and meterReadingsStatus are not
		// sent. The fields keep this order in the form because body returns a LinkedHashMap.
		Map<String, Object> fields = body("service", meterReading.getService(), "houseId", meterReading.getId(),
				"date", meterReading.getDate(), "reading", meterReading.getReading(), "reading2", meterReading.getReading2());
		// Both null and an empty path mean no photo part; any other path is opened later in
		// postMultipart, and a path naming no file throws FileNotFoundException when the photo is
		// read.
		File photo = (photoPath == null || photoPath.equals("")) ? null : new File(photoPath);
		// The body is multipart, not JSON, so this bypasses call and binds the reply text here.
		return mapper.readValue(postMultipart("addReading", fields, photo, cookie), Success.class);
	}

	public Success submitBulkMeterReadings(String json, Cookie cookie) throws IOException {
		// The JSON string is sent byte for byte as given, so it must already be a valid JSON
		// document.
		return call("submitBulkMeterReadings", json, cookie, Success.class);
	}

	public Success payBalance(String cardId, double amount, Cookie cookie) throws IOException {
		// amount is written as a JSON number, e.g. 12.5, and cardId as a string.
		return call("payBalance", body("cardId", cardId, "amount", amount), cookie, Success.class);
	}

	/*** BILLS, CARDS, TICKETS ***/

	public MyBills getBillingDetails(Cookie cookie) throws IOException {
		return call("getBillingDetails", body(), cookie, MyBills.class);
	}

	public PaymentPlanDetails getPaymentPlanDetails(String planId, Cookie cookie) throws IOException {
		// planId is a String, so it goes out quoted, e.g. {"planId":"7"}.
		return call("getPaymentPlanDetails", body("planId", planId), cookie, PaymentPlanDetails.class);
	}

	public Success setDefaultCard(String cardId, Cookie cookie) throws IOException {
		return call("setDefaultCard", body("cardId", cardId), cookie, Success.class);
	}

	public Tickets getTickets(Cookie cookie) throws IOException {
		return call("getTickets", body(), cookie, Tickets.class);
	}

	public TicketRespons getTicketsResponse(int id, Cookie cookie) throws IOException {
		return call("getTicketsResponse", body("id", id), cookie, TicketRespons.class);
	}

	public Success addTicketResponse(int id, String message, Cookie cookie) throws IOException {
		return call("addTicketResponse", body("id", id, "message", message), cookie, Success.class);
	}

	public Success createTicket(String subject, String message, Cookie cookie) throws IOException {
		return call("createTicket", body("subject", subject, "message", message), cookie, Success.class);
	}

	/*** SIGN-UP: no session, the body carries the API key ***/

	public ExistenceCheck invitedTenantCheck(String email, String mobile) throws IOException {
		// signup appends the API key as the last field, and with a null cookie no session is sent
		// or kept.
		return call("invitedTenantCheck", signup("email", email, "mobile", mobile), null, ExistenceCheck.class);
	}

	public SearchPremises searchPremiseByPostcode(String postcode) throws IOException {
		return call("searchPremiseByPostcode", signup("postcode", postcode), null, SearchPremises.class);
	}

	public SearchPremises searchPremiseByStreet(String street, String town) throws IOException {
		return call("searchPremiseByStreet", signup("street", street, "town", town), null, SearchPremises.class);
	}

	public SuccessResult cannotFindAddress(String name, String number, String email, String address1, String address2,
			String town, String postcode, String message) throws IOException {
		return call("cannotFindAddress", signup("name", name, "number", number, "email", email, "address1", address1,
				"address2", address2, "town", town, "postcode", postcode, "message", message), null, SuccessResult.class);
	}

	public GlidePackages getPackages() throws IOException {
		return call("getPackages", signup(), null, GlidePackages.class);
	}

	public FibreAvailability broadbandAvailability(String postcode) throws IOException {
		return call("broadbandAvailability", signup("postcode", postcode), null, FibreAvailability.class);
	}

	public AllServices getAllServices(String postcode, int tenants, int minTerm, boolean gas, boolean electricity, boolean water,
			boolean telephone, boolean broadband, boolean tv, String broadbandType) throws IOException {
		String reply = post("getAllServices", signup("postcode", postcode, "tenants", tenants, "minTerm", minTerm, "gas", gas,
				"electricity", electricity, "water", water, "telephone", telephone, "broadband", broadband, "tv", tv,
				"broadbandType", broadbandType), null);
		AllServices allServices = mapper.readValue(reply, AllServices.class);
		allServices.setResponseText(reply);
		return allServices;
	}

	public ExistenceCheck clientExistanceCheck(String email) throws IOException {
		return call("clientExistanceCheck", signup("email", email), null, ExistenceCheck.class);
	}

	public SignupSuccess completeSignup(String json) throws IOException {
		// withKey parses the string and adds the key, so invalid JSON fails here with a parse
		// error before any connection is opened.
		return call("completeSignup", withKey(json), null, SignupSuccess.class);
	}

	public InvitedTenantTenantDetails getTenantDetails(String code) throws IOException {
		return call("getTenantDetails", signup("code", code), null, InvitedTenantTenantDetails.class);
	}

	public SignupSuccess sendInvitedTenantCompleteRequest(String json) throws IOException {
		return call("sendInvitedTenantCompleteRequest", withKey(json), null, SignupSuccess.class);
	}

	public Success registerCard(String tenantId, String clientId, String number, String cvv, String month, String year,
			String holder) throws IOException {
		// Card details travel the sign-up way: no cookie, and the API key added to the body.
		return call("registerCard", signup("tenantId", tenantId, "clientId", clientId, "number", number, "cvv", cvv,
				"month", month, "year", year, "holder", holder), null, Success.class);
	}

	public Success addThirdPartyPayment(String tenantId, String firstName, String lastName, String email, String mobile) throws IOException {
		return call("addThirdPartyPayment", signup("tenantId", tenantId, "firstName", firstName, "lastName", lastName,
				"email", email, "mobile", mobile), null, Success.class);
	}

	public Success saveFeedBack(String rating, String comment) throws IOException {
		return call("saveFeedBack", signup("rating", rating, "comment", comment), null, Success.class);
	}

	/*** HELPERS ***/

	/**
	 * Builds a request body from name, value pairs, e.g. body("id", 3) gives {"id":3}.
	 */
	private static Map<String, Object> body(Object... namesAndValues) {
		// A LinkedHashMap keeps the pairs in argument order, e.g. body("id", 3, "type", "tenant")
		// is written as {"id":3,"type":"tenant"}; a repeated name keeps its first position but
		// takes the later value.
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		// Steps by two over name, value pairs; an odd count makes the last i + 1 out of range and
		// throws ArrayIndexOutOfBoundsException, and a name that is not a String throws
		// ClassCastException.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			body.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return body;
	}

	private static Map<String, Object> signup(Object... namesAndValues) {
		Map<String, Object> body = body(namesAndValues);
		// Put last, so the key is the final JSON field; if the caller already passed a key pair,
		// its value is replaced here but keeps its earlier position.
		body.put("key", getApiKey());
		return body;
	}

	/**
	 * The given JSON object with "key" set to the API key.
	 */
	private ObjectNode withKey(String json) throws IOException {
		// Throws ClassCastException when the JSON is valid but not an object, such as an array.
		ObjectNode node = (ObjectNode) mapper.readTree(json);
		// Replaces any key the caller's JSON already had.
		node.put("key", getApiKey());
		return node;
	}

	private <T> T call(String method, Object body, Cookie cookie, Class<T> type) throws IOException {
		// Jackson 1.x parse and mapping errors extend IOException, so a reply that does not fit
		// the type reaches callers as the same exception type as a network failure.
		return mapper.readValue(post(method, body, cookie), type);
	}

	/**
	 * Posts the body (a JSON string, or an object written as JSON) and returns the reply text.
	 */
	private String post(String method, Object body, Cookie cookie) throws IOException {
		// A String body is sent as is; anything else goes through the mapper, which writes
		// ObjectNode and maps alike. The byte count, not the character count, sets the length: "é"
		// is one character but two UTF-8 bytes.
		byte[] bytes = (body instanceof String ? (String) body : mapper.writeValueAsString(body)).getBytes("UTF-8");
		// The length given here must match the bytes written below exactly, because open switches
		// on fixed-length streaming.
		HttpURLConnection connection = open(method, "application/json", bytes.length, cookie);
		OutputStream out = connection.getOutputStream();
		out.write(bytes);
		// Closing the stream finishes the body; reply then asks for the status, which waits for
		// the server's answer.
		out.close();
		return reply(connection, cookie);
	}

	/**
	 * Posts the fields, and the photo when not null, as multipart/form-data and returns the reply
	 * text. dataProgress follows the bytes written and is 100 at the end.
	 */
	private String postMultipart(String method, Map<String, Object> fields, File photo, Cookie cookie) throws IOException {
		// Reset before anything else so a poller sees the new request start from 0.
		dataProgress = 0;
		try {
			// The boundary includes the current time in milliseconds and is repeated in the
			// Content-Type header so the server can split the parts.
			String boundary = "GlideBoundary" + System.currentTimeMillis();
			StringBuilder head = new StringBuilder();
			// Each field becomes its own part: boundary line, Content-Disposition header, a blank
			// line, then the value and CRLF. A null value becomes empty text; others use toString,
			// so a long house id 42 is written as 42.
			for (Map.Entry<String, Object> field : fields.entrySet()) {
				head.append("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(field.getKey()).append("\"\r\n\r\n")
					.append(field.getValue() == null ? "" : field.getValue()).append("\r\n");
			}
			// Only the photo's headers go into head; its bytes are streamed from the file
			// afterwards, right after this blank line, and the part type is image/jpeg whatever
			// the file holds.
			if (photo != null) {
				head.append("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"photo\"; filename=\"").append(photo.getName()).append("\"\r\n")
					.append("Content-Type: image/jpeg\r\n\r\n");
			}
			byte[] headBytes = head.toString().getBytes("UTF-8");
			// With a photo, CRLF ends the file bytes before the closing boundary; without one, the
			// last field already ended with CRLF, so the closing line follows directly.
			byte[] tailBytes = ((photo != null ? "\r\n" : "") + "--" + boundary + "--\r\n").getBytes("UTF-8");
			// Sum of every byte to be written, e.g. head 300 + photo 10000 + tail 30 = 10330; it
			// is both the fixed length and the denominator for progress.
			long total = headBytes.length + (photo != null ? photo.length() : 0) + tailBytes.length;

			HttpURLConnection connection = open(method, "multipart/form-data; boundary=" + boundary, (int) total, cookie);
			OutputStream out = connection.getOutputStream();
			out.write(headBytes);
			if (photo != null) {
				// Counting starts at the head size so the percentage covers the whole body: with
				// the numbers above, the first 8192-byte chunk gives 8492 * 100 / 10330 = 82, the
				// remaining 1808 bytes give 99, and the finally block sets 100.
				long written = headBytes.length;
				InputStream in = new FileInputStream(photo);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					written += n;
					// written is a long, so written * 100 does not overflow for large files; the
					// division rounds down and the tail is not yet counted, so 100 is reached only
					// in the finally block.
					dataProgress = (int) (written * 100 / total);
				}
				in.close();
			}
			out.write(tailBytes);
			out.close();
			return reply(connection, cookie);
		} finally {
			// Runs on success and on any exception, so a poller ends at 100 either way; without a
			// photo the value jumps straight from 0 to 100.
			dataProgress = 100;
		}
	}

	private HttpURLConnection open(String method, String contentType, int length, Cookie cookie) throws IOException {
		// The property must end with a slash, since "api/" and the method name are appended
		// straight after it; it is read on each request, so a change applies to the next call.
		URL url = new URL(System.getProperty("glide.api.url", "http://localhost:8080/") + "api/" + method);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// The body is streamed without buffering, and the connection rejects a stream that writes
		// more or fewer bytes than this length.
		connection.setFixedLengthStreamingMode(length);
		connection.setRequestProperty("Content-Type", contentType);
		// A Cookie object with no value yet, as before the first login, sends no Cookie header.
		if (cookie != null && cookie.getCookie() != null) {
			connection.setRequestProperty("Cookie", cookie.getCookie());
		}
		return connection;
	}

	/**
	 * Reads the reply text. A Set-Cookie is kept in the cookie up to its first ';', e.g.
	 * "glide_session=abc". 404 is a FileNotFoundException; any other non-2xx an IOException.
	 */
	private String reply(HttpURLConnection connection, Cookie cookie) throws IOException {
		// Sends the request if it has not gone yet and blocks until the status line arrives or the
		// read timeout passes.
		int code = connection.getResponseCode();
		if (code == HttpURLConnection.HTTP_NOT_FOUND) {
			// A distinct subclass of IOException, so callers like forgotPassword can catch
			// not-found alone.
			throw new FileNotFoundException(connection.getURL().toString());
		}
		// Integer division keeps the hundreds digit: 204 gives 2 and passes, while 301 or 500 give
		// 3 or 5 and throw.
		if (code / 100 != 2) {
			throw new IOException("HTTP " + code + " from " + connection.getURL());
		}
		String setCookie = connection.getHeaderField("Set-Cookie");
		if (setCookie != null && cookie != null) {
			// Keeps the text before the first ';', e.g. "sid=x1; Path=/; HttpOnly" becomes
			// "sid=x1"; this runs before the body is read, so the new session is stored even if
			// reading the body then fails.
			cookie.setCookie(setCookie.split(";")[0]);
		}
		InputStream in = connection.getInputStream();
		// Bytes are collected first and decoded once at the end, so a multi-byte UTF-8 character
		// split across two 8192-byte reads still decodes correctly.
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			text.write(buffer, 0, n);
		}
		in.close();
		return text.toString("UTF-8");
	}
}

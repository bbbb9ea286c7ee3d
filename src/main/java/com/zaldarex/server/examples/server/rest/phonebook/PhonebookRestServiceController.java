/*
 * A Spring MVC controller for the phonebook example that serves a small web client, its libraries
 * and fonts, several API descriptions and a JSON CRUD API over one in-memory Phonebook. The
 * constructor seeds two entries, then reads every asset from the classpath once, rewriting
 * hard-coded addresses in the descriptions to this server's base URI from the DiscoveryService.
 * After that, the GET asset handlers return the cached content unchanged, while the index page is
 * looked up per request by locale. The /api handlers share the Phonebook instance, turn unparsable
 * ids into BadRequestException and missing entries into NotFoundException.
 */
package com.zaldarex.server.examples.server.rest.phonebook;

import com.zaldarex.server.container.server.discovery.DiscoveryService;
import com.zaldarex.server.container.server.nls.LocaleUtils;
import com.zaldarex.server.container.server.util.StringUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class PhonebookRestServiceController {
	/**
	 * Used only by getFileAsString, to log a failure to close a resource stream.
	 */
	static final private Logger log = Logger.getLogger(PhonebookRestServiceController.class.getName());
	
	/**
	 * getIndex inserts "_lang" and, if present, "_COUNTRY" between this root and RES_EXT, giving
	 * names such as examples/phonebook/index_en_GB.html.
	 */
	private static final String RES_ROOT = "examples/phonebook/index";
	private static final String RES_EXT = ".html";
	
	/**
	 * The single store behind every /api handler; updateEntry edits the stored entry objects in
	 * place, so changes are visible to later queries without being re-added.
	 */
	private final Phonebook phonebook = new Phonebook();
	/**
	 * Not final because the constructor first loads the raw text and then reassigns it with the
	 * base URL substituted; the same holds for the RAML and OpenAPI fields.
	 */
	private String wadlFileData;
	private String ramlFileData;
	private String openApi3FileData;
	/**
	 * Loaded once in the constructor and never changed afterwards, so every request gets identical
	 * content.
	 */
	private final String phonebookJSData;
	private final String phonebookSWGRDef;
	private final String angularData;
	private final String bootstrapJSData;
	private final String bootstrapCSSData;
	private final String jqueryData;
	private final byte[] bootstrapWOFFFontBinary;
	private final byte[] bootstrapTTFFontBinary;
	
	public PhonebookRestServiceController(final DiscoveryService discoveryService ) {
		final PhonebookEntry one = new PhonebookEntry("Mr", "Fred", "Jones", "01962 000000");
		final PhonebookEntry two = new PhonebookEntry("Mrs", "Jane", "Doe", "01962 000001");
		
		phonebook.addEntry(one);
		phonebook.addEntry(two);
		
		// The trailing slash matches the slash at the end of the hard-coded localhost prefix
		// replaced below, so paths following it keep their separator.
		final String serverBaseURL = discoveryService.getBaseURI() + "/";
		
		String swaggerDefinition = getFileAsString("phonebook.swagger.json");
		
		try {
			URI serverURI = new URI(discoveryService.getBaseURI());
			swaggerDefinition = swaggerDefinition.replace("/examples/phonebook", serverURI.getPath()+"/examples/phonebook");
		} catch (URISyntaxException e) {
		
		}
		
		phonebookSWGRDef =  swaggerDefinition; 
		
		wadlFileData = getFileAsString("phonebook.wadl");
		// Every occurrence of the hard-coded localhost base is swapped for serverBaseURL, so links
		// in the served WADL point at this server.
		wadlFileData = wadlFileData.replaceAll("http://localhost:7819/", serverBaseURL);
		
		ramlFileData = getFileAsString("phonebook.raml");
		ramlFileData = ramlFileData.replaceAll("http://localhost:7819/", serverBaseURL);
		
		openApi3FileData = getFileAsString("phonebook-openapi3.0.json");
		openApi3FileData = openApi3FileData.replaceAll("http://localhost:7819/", serverBaseURL);
		
		phonebookJSData =  getFileAsString("examples/phonebook/phonebook.js");
		
		// Libraries are resolved from the classpath
		angularData = getFileAsString("examples/phonebook/libs/angular.min.js");
		bootstrapJSData = getFileAsString("examples/phonebook/libs/bootstrap/bootstrap.min.js");
		jqueryData = getFileAsString("examples/phonebook/libs/jquery-3.7.1.min.js");
		bootstrapCSSData = getFileAsString("examples/phonebook/libs/bootstrap/bootstrap.min.css");
		
		// Fonts are read as raw bytes rather than through getFileAsString, so their binary content
		// is never turned into text; an IOException aborts construction with
		// IllegalStateException.
		try (InputStream fontIn = Thread.currentThread().getContextClassLoader().getResourceAsStream(
				"examples/phonebook/libs/bootstrap/glyphicons-halflings-regular.woff")) {
			bootstrapWOFFFontBinary = IOUtils.toByteArray(fontIn);
		} catch ( IOException e) {
			throw new IllegalStateException("Unable to load glyphicons-halflings-regular.woff");
		}
		
		try (InputStream fontIn = Thread.currentThread().getContextClassLoader().getResourceAsStream(
				"examples/phonebook/libs/bootstrap/glyphicons-halflings-regular.ttf")) {
			bootstrapTTFFontBinary = IOUtils.toByteArray(fontIn);
		} catch ( IOException e) {
			throw new IllegalStateException("Unable to load glyphicons-halflings-regular.ttf");
		}
	}

	@RequestMapping(value = "/libs/angular.min.js", method = RequestMethod.GET)
	public ResponseEntity<byte[]> getAngularJS() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "application/javascript; charset=utf-8");
		// The cached text is encoded to UTF-8 on each request, matching the charset declared in
		// the header; the other text handlers do the same.
		return new ResponseEntity<byte[]>(angularData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
	}
	
	@RequestMapping(value = "/libs/jquery.min.js", method = RequestMethod.GET)
	public ResponseEntity<byte[]> getJQuery() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "application/javascript; charset=utf-8");
		return new ResponseEntity<byte[]>(jqueryData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
	}
	
	@RequestMapping(value = "/libs/bootstrap.min.js", method = RequestMethod.GET)
	public ResponseEntity<byte[]> getBootstrapJS() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "application/javascript; charset=utf-8");
		return new ResponseEntity<byte[]>(bootstrapJSData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
	}
	
	@RequestMapping(value = "/fonts/glyphicons-halflings-regular.ttf", method = RequestMethod.GET)
	public ResponseEntity<byte[]> getBootstrapGlyphiconTTF() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "application/x-font-ttf; charset=utf-8");
		// The byte array loaded at construction is returned as is on every call.
		return new ResponseEntity<byte[]>(bootstrapTTFFontBinary, headers, HttpStatus.OK);
	}
	
	@RequestMapping(value = "/fonts/glyphicons-halflings-regular.woff", method = RequestMethod.GET)
	public ResponseEntity<byte[]> getBootstrapGlyphiconWOFF() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "application/font-woff");
		return new ResponseEntity<byte[]>(bootstrapWOFFFontBinary, headers, HttpStatus.OK);
	}
	
	@RequestMapping(value = "/libs/bootstrap.min.css", method = RequestMethod.GET)
	public ResponseEntity<byte[]> getBootstrapCSS() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "text/css; charset=utf-8");
		return new ResponseEntity<byte[]>(bootstrapCSSData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
	}
	
	/**
	 * Both the root path and the /api path serve the same content; the RAML and OpenAPI handlers
	 * follow the same pattern.
	 */
	@RequestMapping(value = {"/phonebook.wadl", "/api/phonebook.wadl"}, method = RequestMethod.GET)
	public ResponseEntity<byte[]> getWADL() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "text/xml; charset=utf-8");
		return new ResponseEntity<byte[]>(wadlFileData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
	}
	
	@RequestMapping(value = {"/phonebook.raml", "/api/phonebook.raml"}, method = RequestMethod.GET)
	public ResponseEntity<byte[]> getRAML() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "application/raml+yaml; charset=utf-8");
		return new ResponseEntity<byte[]>(ramlFileData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
	}
	
	@RequestMapping(value = {"/phonebook-openapi3.0.json", "/api/phonebook-openapi3.0.json"}, method = RequestMethod.GET)
	public ResponseEntity<byte[]> getOpenApi3() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "application/json; charset=utf-8");
		return new ResponseEntity<byte[]>(openApi3FileData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
	}
	
	@RequestMapping(value = {"/index.html", "/"}, method = RequestMethod.GET)
	public ResponseEntity<byte[]> getIndex(final HttpServletRequest req) {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "text/html; charset=utf-8");
		
		String localeLang;
		String localeCountry;
		
		// An explicit locale query parameter takes priority over the locale derived from the
		// request.
		String localeParam = req.getParameter("locale");

		if (localeParam != null && !localeParam.isEmpty()) {
			// Accepts both "en-GB" and "en_GB". A value made only of separators, such as "-",
			// splits into no tokens, which is why both lookups are guarded and may leave the
			// language empty.
			String[] tokens = localeParam.split("[-_]");
			localeLang = tokens.length > 0 ? tokens[0] : "";
			localeCountry = tokens.length > 1 ? tokens[1] : "";

		} else { // use the request's locale
			Locale locale = LocaleUtils.getLocaleAndFixMalformedTags(req);
			localeLang = locale.getLanguage();
			localeCountry = locale.getCountry();
		}

		String langExt = "_" + localeLang.toLowerCase();
		// Case is normalized so "en-gb" and "EN-GB" both look for index_en_GB.html; with no
		// country the suffix is empty.
		String countryExt = !localeCountry.isEmpty() ? "_" + localeCountry.toUpperCase() : "";

		// Using lang-country.html
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(RES_ROOT + langExt
				+ countryExt + RES_EXT);

		// Falls back from the language-and-country page to the language-only page and then to the
		// default page, e.g. index_fr_CA.html, then index_fr.html, then index.html.
		if (in == null) {
			// Using lang.html
			in = Thread.currentThread().getContextClassLoader().getResourceAsStream(RES_ROOT + langExt + RES_EXT);

			if (in == null) {
				// Default fallback
				in = Thread.currentThread().getContextClassLoader().getResourceAsStream(RES_ROOT + RES_EXT);
			}
		}

		// The try-with-resources closes whichever stream was found; a read failure returns status
		// 500 with no body.
		try (InputStream stream = in) {
			return new ResponseEntity<byte[]>(IOUtils.toByteArray(stream), headers, HttpStatus.OK);
		} catch (IOException e) {
			return new ResponseEntity<byte[]>(null, headers, HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}
	
	@RequestMapping(value = "/phonebook.js", method = RequestMethod.GET)
	public ResponseEntity<byte[]> getPhonebookJS() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "application/javascript; charset=utf-8");
		return new ResponseEntity<byte[]>(phonebookJSData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
	}
	
	@RequestMapping(value = {"/api/swagger", "/api/swagger.json"}, method = RequestMethod.GET)
	public ResponseEntity<byte[]> getSwagger() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "application/json; charset=utf-8");
		return new ResponseEntity<byte[]>(phonebookSWGRDef.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
	}
	
	@RequestMapping(value = "/api", method = RequestMethod.GET)
	@ResponseBody
	public PhonebookEntries queryPhonebook(@RequestParam(required = false) final String title, @RequestParam(required = false) final String firstname, @RequestParam(required = false) final String lastname) {
		// Each non-null parameter must equal the entry's field exactly, including case; omitted
		// parameters match anything, so a request with none returns every entry.
		final Map<Integer, PhonebookEntry> entries = phonebook.getEntries();
		
		final PhonebookEntries result = new PhonebookEntries();
		
		for(PhonebookEntry entry : entries.values()) {
			if(title != null&& !title.equals(entry.title)) {
				continue;
			}
			if(firstname != null && !firstname.equals(entry.firstName)) {
				continue;
			}
			if(lastname != null && !lastname.equals(entry.lastName)) {
				continue;
			}
			result.getEntries().add(entry);
		}
		
		return result;
	}
	
	@RequestMapping(value = "/api/{id}", method = RequestMethod.GET)
	@ResponseBody
	public PhonebookEntry getEntry(@PathVariable final String id ) {
		// Non-numeric ids are rejected by getId before the phonebook is consulted.
		final Integer identity = getId(id);

		final PhonebookEntry result = phonebook.getEntry(identity);
		if(result == null) {
			throw new NotFoundException();
		}
		
		return result;
	}
	
	@RequestMapping(value = "/api", method = RequestMethod.POST)
	@ResponseBody
	public PhonebookEntry addEntry(@RequestBody final PhonebookEntry entry) {
		
		return phonebook.addEntry(entry);
	}
	
	@RequestMapping(value = "/api/{id}", method = RequestMethod.PUT)
	@ResponseStatus(value = HttpStatus.OK)
	public void updateEntry(@PathVariable final String id, @RequestBody final PhonebookEntry entry) {
		// Every field of the stored entry is overwritten from the request body rather than merged,
		// so the body has to carry the full entry.
		final Integer identity = getId(id);
		final PhonebookEntry found = phonebook.getEntry(identity);
		if(found == null ) {
			throw new NotFoundException();
		}
		found.title = entry.title;
		found.firstName = entry.firstName;
		found.lastName = entry.lastName;
		found.phoneNumber = entry.phoneNumber;
	}
	
	@RequestMapping(value = "/api/{id}", method = RequestMethod.DELETE)
	@ResponseStatus(value = HttpStatus.OK)
	public void deleteEntry(@PathVariable final String id) {
		final Integer identity = getId(id);
		
		// The removed entry is returned by the phonebook; a null result means the id was not
		// present and is reported as not found.
		final PhonebookEntry phonebookEntry = phonebook.deleteEntry(identity);
		if(phonebookEntry == null ) {
			throw new NotFoundException();
		}
	}
	
	/**
	 * A missing resource raises IllegalStateException, which during construction stops the
	 * controller from being created; a failure while closing the stream is only logged.
	 */
	private String getFileAsString(final String filename) {
		InputStream inputStream = null;
		String fileData = "";
		try {
			inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(filename);

			if (inputStream == null)
				throw new IllegalStateException("Unable to load " + filename);
			fileData = StringUtils.getInputStreamAsString(inputStream);
		} finally {
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					log.log(Level.WARNING, "Could not close WSDL file", e);
				}
		}
		return fileData;
	}
	
	private Integer getId(final String id) {
		Integer identity;
		try {
			// Integer.parseInt rejects empty strings, non-digits such as "12a" and values outside
			// the int range such as "3000000000", all of which become BadRequestException.
			identity = Integer.parseInt(id);
		} catch(NumberFormatException e) {
			throw new BadRequestException();
		}
		return identity;
	}

}

/*
 * Spring controller for a small phonebook example that serves a browser page with its scripts,
 * stylesheet and fonts, plus Swagger and WADL descriptions. It also offers a JSON API for
 * querying, reading, adding, updating and deleting entries. All static content is read from the
 * context class loader once, in the constructor, and kept in fields; the Swagger and WADL text is
 * rewritten to point at the discovered base URI. Entry operations share one in-memory Phonebook
 * seeded with two entries. Id path variables pass through getId, and a lookup that returns null
 * ends in NotFoundException.
 */
package com.zaldarex.server.examples.server.rest.phonebook;

import com.zaldarex.server.container.server.discovery.DiscoveryService;
import com.zaldarex.server.container.server.nls.LocaleUtils;
import com.zaldarex.server.container.server.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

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
    
    private static final Logger log = Logger.getLogger(
            PhonebookRestServiceController.class.getName());
    
    private static final String RES_ROOT = "examples/phonebook/index";
    private static final String RES_EXT = ".html";
    
	/**
	 * One instance is shared by every request that touches entries, and updateEntry changes the
	 * object returned by getEntry in place.
	 */
	private final Phonebook phonebook = new Phonebook();
	/**
	 * Holds the WADL text after the base URL rewrite and is assigned only in the constructor, even
	 * though it is not final.
	 */
	private String wadlFileData;
	
	private final String phonebookSWGRDef;
    private final String phonebookJSData;
	private final String angularData;
	private final String bootstrapJSData;
	private final String bootstrapCSSData;
	private final String jqueryData;
	/**
	 * Fonts are kept as raw bytes because they are binary, while text resources are kept as
	 * strings and encoded to UTF-8 on each request.
	 */
	private final byte[] bootstrapWOFFFontBinary;
    private final byte[] bootstrapTTFFontBinary;

	/**
	 * A missing text resource makes getFileAsString throw IllegalStateException, and a font read
	 * failure is rethrown as IllegalStateException, so construction fails unless every resource
	 * loads.
	 */
	public PhonebookRestServiceController(DiscoveryService discoveryService) {
		PhonebookEntry one = new PhonebookEntry("Mr", "Fred", "Jones", "01962 000000");
		PhonebookEntry two = new PhonebookEntry("Mrs", "Jane", "Doe", "01962 000001");
		phonebook.addEntry(one);
		phonebook.addEntry(two);
		
		// The trailing slash lets this value replace the WADL's localhost prefix, which also ends
		// in a slash.
		String serverBaseURL = discoveryService.getBaseURI() + "/";
		
        // load and replace the API path with the actual server path
        String tempSwgr = getFileAsString("phonebook.swagger.json");
        try {
            URI serverURI = new URI(discoveryService.getBaseURI());
            tempSwgr = tempSwgr.replace("/examples/phonebook/api", serverURI.getPath() + "/examples/phonebook/api");
        } catch (URISyntaxException e) {
        }
		
		phonebookSWGRDef = tempSwgr;
        
		// load and replace the baseURL with the actual server URL
        wadlFileData = getFileAsString("phonebook.wadl");
		wadlFileData = wadlFileData.replaceAll("http://localhost:7819/", serverBaseURL);

		phonebookJSData = getFileAsString("examples/phonebook/phonebook.js");
		angularData = getFileAsString("examples/phonebook/libs/angular.min.js");
		bootstrapJSData = getFileAsString("examples/phonebook/libs/bootstrap/bootstrap.min.js");
		jqueryData = getFileAsString("examples/phonebook/libs/jquery-2.1.1.min.js");
		bootstrapCSSData = getFileAsString("examples/phonebook/libs/bootstrap/bootstrap.min.css");
		try (InputStream fontIn = Thread.currentThread().getContextClassLoader()
					.getResourceAsStream("examples/phonebook/libs/bootstrap/glyphicons-halflings-regular.woff")) {
			bootstrapWOFFFontBinary = IOUtils.toByteArray(fontIn);
		} catch (IOException ex) {
			throw new IllegalStateException("Unable to load glyphicons-halflings-regular.woff");
		}
		try (InputStream fontIn = Thread.currentThread().getContextClassLoader()
					.getResourceAsStream("examples/phonebook/libs/bootstrap/glyphicons-halflings-regular.ttf")) {
			bootstrapTTFFontBinary = IOUtils.toByteArray(fontIn);
		} catch (IOException ex) {
			throw new IllegalStateException("Unable to load glyphicons-halflings-regular.ttf");
		}
	}

	/* returns the angularjs library as a UTF-8 byte array */
	@RequestMapping(value = "/libs/angular.min.js", method = RequestMethod.GET)
	public ResponseEntity<byte[]> getAngularJS() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "application/javascript; charset=utf-8");
		// The string is encoded to UTF-8 again on every call, matching the charset named in the
		// header.
		return new ResponseEntity<byte[]>(angularData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
	}

	/* returns the jquery library as a UTF-8 byte array */
	@RequestMapping(value = "/libs/jquery.min.js", method = RequestMethod.GET)
	public ResponseEntity<byte[]> getJQuery() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "application/javascript; charset=utf-8");
		return new ResponseEntity<byte[]>(jqueryData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
	}

	/* returns the bootstrap JS library as a UTF-8 byte array */
	@RequestMapping(value = "/libs/bootstrap.min.js", method = RequestMethod.GET)
	public ResponseEntity<byte[]> getBootstrapJS() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "application/javascript; charset=utf-8");
		return new ResponseEntity<byte[]>(bootstrapJSData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
	}

	/* returns the bootstrap glyphicon TTF font as a byte array */
	@RequestMapping(value = "/fonts/glyphicons-halflings-regular.ttf", method = RequestMethod.GET)
	public ResponseEntity<byte[]> getBootstrapGlyphiconTTF() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "application/x-font-ttf; charset=utf-8");
		// The same byte array is returned on every call, so all responses share it.
		return new ResponseEntity<byte[]>(bootstrapTTFFontBinary, headers, HttpStatus.OK);
	}

	/* returns the bootstrap glyphicon WOFF font as a byte array */
	@RequestMapping(value = "/fonts/glyphicons-halflings-regular.woff", method = RequestMethod.GET)
	public ResponseEntity<byte[]> getBootstrapGlyphiconWOFF() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "application/font-woff");
		return new ResponseEntity<byte[]>(bootstrapWOFFFontBinary, headers, HttpStatus.OK);
	}

	/* returns the bootstrap css as a UTF-8 byte array */
	@RequestMapping(value = "/libs/bootstrap.min.css", method = RequestMethod.GET)
	public ResponseEntity<byte[]> getBootstrapCSS() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "text/css; charset=utf-8");
		return new ResponseEntity<byte[]>(bootstrapCSSData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
	}

	/* returns the external WADL resource */
    @RequestMapping(value = { "/phonebook.wadl", "/api/phonebook.wadl" }, method = RequestMethod.GET)
    public ResponseEntity<byte[]> getWADL() {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.add("Content-Type", "text/xml; charset=utf-8");
        return new ResponseEntity<byte[]>(wadlFileData.getBytes(StandardCharsets.UTF_8), httpHeaders, HttpStatus.OK);    
    }
	
	/* returns the index.html page for the requested locale, falling back to the default one */
    @RequestMapping(value = { "/index.html", "/" }, method = RequestMethod.GET)
	public ResponseEntity<byte[]> getIndex(HttpServletRequest req) {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "text/html; charset=utf-8");
		
		// find the appropriate index file using locale
		String localeParam = req.getParameter("locale");
		String localeLang, localeCountry;
		// load the locale from parameter or from the request variable
		if (localeParam == null || localeParam.isEmpty()) {
			// get the locale from the request
			Locale locale = LocaleUtils.getLocaleAndFixMalformedTags(req);
			localeLang = locale.getLanguage();
			localeCountry = locale.getCountry();
		} else {
			String[] tokens = localeParam.split("[-_]");
			localeLang = tokens.length > 0 ? tokens[0] : "";
			localeCountry = tokens.length > 1 ? tokens[1] : "";
		}
		String langExt = "_" + localeLang.toLowerCase();
		String countryExt = !localeCountry.isEmpty() ? "_" + localeCountry.toUpperCase() : "";
		// try to load a locale specific index.html
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(PhonebookRestServiceController.RES_ROOT + langExt + countryExt + PhonebookRestServiceController.RES_EXT);
		if (in == null) {
			// no country specific, so locale could be the default
			in = Thread.currentThread().getContextClassLoader().getResourceAsStream(PhonebookRestServiceController.RES_ROOT + langExt + PhonebookRestServiceController.RES_EXT);
			if (in == null) {
				// fall back on the default index.html file
				in = Thread.currentThread().getContextClassLoader().getResourceAsStream(PhonebookRestServiceController.RES_ROOT + PhonebookRestServiceController.RES_EXT);
			}
		}

		// Try-with-resources closes the page stream, and a read failure yields a 500 response with
		// no body that still carries the HTML content type.
		try (InputStream page = in) {
			return new ResponseEntity<byte[]>(IOUtils.toByteArray(page), headers, HttpStatus.OK);
		} catch (IOException e) {
			return new ResponseEntity<byte[]>(null, headers, HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

	/* returns the phonebook javascript as a UTF-8 byte array */
	@RequestMapping(value = "/phonebook.js", method = RequestMethod.GET)
	public ResponseEntity<byte[]> getPhonebookJS() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "application/javascript; charset=utf-8");
		return new ResponseEntity<byte[]>(phonebookJSData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
	}

	/* returns a Swagger JSON document describing the API */ 
	@RequestMapping(value = { "/api/swagger", "/api/swagger.json" }, method = RequestMethod.GET)
	public ResponseEntity<byte[]> getSwagger() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Content-Type", "application/json; charset=utf-8");
		return new ResponseEntity<byte[]>(phonebookSWGRDef.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
	}

	/* returns phonebook entries matching the query */
	@RequestMapping(value = "/api", method = RequestMethod.GET)
	public @ResponseBody PhonebookEntries queryPhonebook(
			@RequestParam(required = false) 
			String title,
			@RequestParam(required = false) 
			String firstname, 
			@RequestParam(required = false) 
			String lastname) {
		Map<Integer, PhonebookEntry> entries = phonebook.getEntries();
		PhonebookEntries result = new PhonebookEntries();
		for (PhonebookEntry entry : entries.values()) {
			// A null parameter matches every entry, and a given one must equal the field exactly,
			// including case. So title=Mr&lastname=Jones keeps an entry with title Mr and lastName
			// Jones, while title=mr drops it. With no parameters at all, every entry is returned.
			if ((title == null || title.equals(entry.title))
					&& (firstname == null || firstname.equals(entry.firstName))
					&& (lastname == null || lastname.equals(entry.lastName)))
				result.getEntries().add(entry);
		}
		return result;
	}

	/* returns the phonebook entry specified by the path variable, or throws NotFoundException if not present */
	@RequestMapping(value = "/api/{id}", method = RequestMethod.GET)
	public @ResponseBody PhonebookEntry getEntry(
			@PathVariable 
			String id) {
		// A non-numeric id fails in getId before the phonebook is consulted.
		Integer identity = getId(id);
		PhonebookEntry result = phonebook.getEntry(identity);
		if (result == null)
			throw new NotFoundException();
		return result;
	}

	/* adds the phonebook entry to the phonebook server side, returns the stored entry */
	@RequestMapping(value = "/api", method = RequestMethod.POST)
	public @ResponseBody PhonebookEntry addEntry(
			@RequestBody PhonebookEntry entry) {
		// The client receives whatever Phonebook.addEntry returns as the stored entry.
		PhonebookEntry result = phonebook.addEntry(entry);
		return result;
	}

	/* updates an existing phonebook entry with the one provided */
	@RequestMapping(value = "/api/{id}", method = RequestMethod.PUT)
	@ResponseStatus(HttpStatus.OK)
	public void updateEntry(
			@PathVariable
			String id,
			@RequestBody
			PhonebookEntry entry) {
		// The path id alone picks the entry, and any id in the body is ignored.
		Integer identity = getId(id);
		PhonebookEntry found = phonebook.getEntry(identity);
		if (found == null)
			throw new NotFoundException();
		
		// update found
		found.title = entry.title;
		found.firstName = entry.firstName;
		found.lastName = entry.lastName;
		found.phoneNumber = entry.phoneNumber;
	}
	
	/* deletes the phonebook entry specified by the path variable. NotFoundException is thrown if it does not currently exist */
	@RequestMapping(value = "/api/{id}", method = RequestMethod.DELETE)
	@ResponseStatus(HttpStatus.OK)
	public void deleteEntry(
			@PathVariable 
			String id) {
		Integer identity = getId(id);
		// A null result means nothing was removed for that id, and it becomes NotFoundException.
		PhonebookEntry phonebookEntry = phonebook.deleteEntry(identity);
		if (phonebookEntry == null)
			throw new NotFoundException();
	}
	
	/**
	 * Reads a class-path resource fully into a string and throws IllegalStateException when the
	 * resource is absent. The finally block closes the stream and only logs a close failure, so
	 * that failure cannot replace the result.
	 */
	private String getFileAsString(String filename) {
		InputStream inputStream = null;
		String fileData = "";
		
		try {
			inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(filename);
			if (inputStream == null)
				throw new IllegalStateException("Unable to load "+filename);
			fileData = StringUtils.getInputStreamAsString(inputStream);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					log.log(Level.WARNING, "Could not close WSDL file", e);
				}
			}
		}
		return fileData;
	}
	
	private Integer getId(String id) {
		try {
			// parseInt accepts an optional sign and decimal digits within int range. So "12" gives
			// 12, while "abc", an empty string or "99999999999" throw NumberFormatException and
			// become BadRequestException.
			Integer identity = Integer.parseInt(id);
			return identity;
		} catch (NumberFormatException e) {
			throw new BadRequestException();
		}
	}
}

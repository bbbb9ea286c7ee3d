/*
 * Serves a phonebook demo over Spring MVC. It offers a JSON CRUD API under /api, backed by one
 * in-memory Phonebook, plus the page, scripts, styles, fonts and API descriptor files its client
 * needs. The constructor seeds the phonebook and reads every static resource from the classpath
 * once, rewriting descriptor base URLs with the address from DiscoveryService, so the GET handlers
 * only wrap cached data with a content type. The API handlers parse path ids through getId and
 * signal failures by throwing exceptions whose @ResponseStatus sets the HTTP status. All requests
 * share the one phonebook field, so changes made through POST, PUT or DELETE are seen by later
 * queries.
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
    private static final Logger log = Logger.getLogger(PhonebookRestServiceController.class.getName());
    private static final String RES_ROOT = "examples/phonebook/index";
    private static final String RES_EXT = ".html";
    
    /**
     * Single store shared by every request to this controller; it keeps its own id counter and
     * 100-entry limit.
     */
    private final Phonebook phonebook = new Phonebook();
    /**
     * Descriptor texts are held after the constructor replaces their base URL; the handlers return
     * them unchanged.
     */
    private String wadlFileData;
    private String ramlFileData;
    private String openApi3FileData;

    /**
     * These resources are read once at construction, and a missing one makes the constructor
     * throw, so the controller never starts with only some of them loaded.
     */
    private final String phonebookJSData;
    private final String phonebookSWGRDef;
    
    private final String angularData;
    private final String bootstrapJSData;
    private final String bootstrapCSSData;
    private final String jqueryData;
    /**
     * Font files are kept as raw bytes because they are binary and are returned without string
     * conversion.
     */
    private final byte[] bootstrapWOFFFontBinary;
    private final byte[] bootstrapTTFFontBinary;

    /**
     * Everything here runs once before any request. getFileAsString throws IllegalStateException
     * for a missing resource, so any absent file aborts construction.
     */
    public PhonebookRestServiceController(final DiscoveryService discoveryService) {
        // Added in this order, these seed entries receive ids 1 and 2.
        PhonebookEntry one = new PhonebookEntry("Mr", "Fred", "Jones", "01962 000000");
        PhonebookEntry two = new PhonebookEntry("Mrs", "Jane", "Doe", "01962 000001");
        
        phonebook.addEntry(one);
        phonebook.addEntry(two);
        
        String serverBaseURL = discoveryService.getBaseURI() + "/";
        
        String tempSwgr = getFileAsString("phonebook.swagger.json");

        // Parse the URL and use the path in the swagger json
        try {
            URI serverURI = new URI(discoveryService.getBaseURI());
            tempSwgr = tempSwgr.replace("/examples/phonebook", serverURI.getPath() + "/examples/phonebook");
        } catch (URISyntaxException e) {
        }

        phonebookSWGRDef = tempSwgr;
        
        wadlFileData = getFileAsString("phonebook.wadl");
        // replaceAll treats its first argument as a regular expression and replaces every match;
        // the same substitution is applied to the RAML and OpenAPI files.
        wadlFileData = wadlFileData.replaceAll("http://localhost:7819/", serverBaseURL);
        
        ramlFileData = getFileAsString("phonebook.raml");
        ramlFileData = ramlFileData.replaceAll("http://localhost:7819/", serverBaseURL);
        
        openApi3FileData = getFileAsString("phonebook-openapi3.0.json");
        openApi3FileData = openApi3FileData.replaceAll("http://localhost:7819/", serverBaseURL);
        phonebookJSData = getFileAsString("examples/phonebook/phonebook.js");
        
        angularData = getFileAsString("examples/phonebook/libs/angular.min.js");
        bootstrapJSData = getFileAsString("examples/phonebook/libs/bootstrap/bootstrap.min.js");
        jqueryData = getFileAsString("examples/phonebook/libs/jquery-2.1.1.min.js");
        bootstrapCSSData = getFileAsString("examples/phonebook/libs/bootstrap/bootstrap.min.css");

        // try-with-resources closes each font stream, and a read failure becomes
        // IllegalStateException, which stops construction.
        try (InputStream fontIn = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream("examples/phonebook/libs/bootstrap/glyphicons-halflings-regular.woff")) {
            bootstrapWOFFFontBinary = IOUtils.toByteArray(fontIn);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to load glyphicons-halflings-regular.woff");
        }

        try (InputStream fontIn = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream("examples/phonebook/libs/bootstrap/glyphicons-halflings-regular.ttf")) {
            bootstrapTTFFontBinary = IOUtils.toByteArray(fontIn);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to load glyphicons-halflings-regular.ttf");
        }
    }

    /**
     * The cached text is encoded to UTF-8 on every call, matching the charset declared in the
     * header; the other text handlers work the same way.
     */
    @RequestMapping(value = "/libs/angular.min.js", method = RequestMethod.GET)
    public ResponseEntity<byte[]> getAngularJS() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type","application/javascript; charset=utf-8");

        return new ResponseEntity<byte[]>(angularData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
    }

    @RequestMapping(value = "/libs/jquery.min.js", method = RequestMethod.GET)
    public ResponseEntity<byte[]> getJQuery() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type","application/javascript; charset=utf-8");

        return new ResponseEntity<byte[]>(jqueryData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
    }

    @RequestMapping(value = "/libs/bootstrap.min.js", method = RequestMethod.GET)
    public ResponseEntity<byte[]> getBootstrapJS() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type","application/javascript; charset=utf-8");

        return new ResponseEntity<byte[]>(bootstrapJSData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
    }

    @RequestMapping(value = "/fonts/glyphicons-halflings-regular.ttf", method = RequestMethod.GET)
    public ResponseEntity<byte[]> getBootstrapGlyphiconTTF() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type","application/x-font-ttf; charset=utf-8");

        return new ResponseEntity<byte[]>(bootstrapTTFFontBinary, headers, HttpStatus.OK);      
    }

    @RequestMapping(value = "/fonts/glyphicons-halflings-regular.woff", method = RequestMethod.GET)
    public ResponseEntity<byte[]> getBootstrapGlyphiconWOFF() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type","application/font-woff");

        return new ResponseEntity<byte[]>(bootstrapWOFFFontBinary, headers, HttpStatus.OK);
    }
    
    @RequestMapping(value = "/libs/bootstrap.min.css", method = RequestMethod.GET)
    public ResponseEntity<byte[]> getBootstrapCSS() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type","text/css; charset=utf-8");

        return new ResponseEntity<byte[]>(bootstrapCSSData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
    }
    
    /**
     * The root path and the /api path both return the same rewritten descriptor; the RAML and
     * OpenAPI handlers below follow the same pattern.
     */
    @RequestMapping(value = { "/phonebook.wadl", "/api/phonebook.wadl" }, method = RequestMethod.GET)
    public ResponseEntity<byte[]> getWADL() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type","text/xml; charset=utf-8");
        
        return new ResponseEntity<byte[]>(wadlFileData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
    }
    
    @RequestMapping(value = { "/phonebook.raml", "/api/phonebook.raml" }, method = RequestMethod.GET)
    public ResponseEntity<byte[]> getRAML() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type","application/raml+yaml; charset=utf-8");
        
        return new ResponseEntity<byte[]>(ramlFileData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
    }
    
    @RequestMapping(value = { "/phonebook-openapi3.0.json", "/api/phonebook-openapi3.0.json" }, method = RequestMethod.GET)
    public ResponseEntity<byte[]> getOpenApi3() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type","application/json; charset=utf-8");
        
        return new ResponseEntity<byte[]>(openApi3FileData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
    }
    
    /**
     * Chooses a translated index page. The locale query parameter wins when it is non-empty;
     * otherwise the request's locale from LocaleUtils is used.
     */
    @RequestMapping(value = { "/index.html", "/" }, method = RequestMethod.GET)
    public ResponseEntity<byte[]> getIndex(final HttpServletRequest req) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type","text/html; charset=utf-8");

        String localeParam = req.getParameter("locale");

        String localeLang;
        String localeCountry;
    
        if (localeParam != null && !localeParam.isEmpty()) {
            // Splits on hyphen or underscore, so locale=pt-br and locale=pt_br both give language
            // pt and country br; any extra tokens are ignored.
            String[] tokens = localeParam.split("[-_]");
            localeLang = tokens.length > 0 ? tokens[0] : "";
            localeCountry = tokens.length > 1 ? tokens[1] : "";
        } else {
            Locale locale = LocaleUtils.getLocaleAndFixMalformedTags(req);
            localeLang = locale.getLanguage();
            localeCountry = locale.getCountry();
        }

        // Case is normalised to match the resource names: pt and br give _pt and _BR, and an empty
        // country adds nothing.
        String langExt = "_" + localeLang.toLowerCase();
        String countryExt = (!localeCountry.isEmpty()) ? "_" + localeCountry.toUpperCase() : "";

        // Tries the most specific page first: index_pt_BR.html, then index_pt.html, then
        // index.html under examples/phonebook.
        InputStream in = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream(RES_ROOT + langExt + countryExt + RES_EXT);
        if (in == null) {
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream(RES_ROOT + langExt + RES_EXT);
            if (in == null) {
                in = Thread.currentThread().getContextClassLoader().getResourceAsStream(RES_ROOT + RES_EXT);
            }
        }

        // The chosen stream is closed after reading; an IOException while reading yields a 500
        // response with no body.
        try (InputStream page = in) {
            return new ResponseEntity<byte[]>(IOUtils.toByteArray(page), headers, HttpStatus.OK);
        } catch (IOException e) {
            return new ResponseEntity<byte[]>(null, headers, HttpStatus.INTERNAL_SERVER_ERROR);
        }

    }

    @RequestMapping(value = "/phonebook.js", method = RequestMethod.GET)
    public ResponseEntity<byte[]> getPhonebookJS() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type","application/javascript; charset=utf-8");

        return new ResponseEntity<byte[]>(phonebookJSData.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
    }
    
    @RequestMapping(value = {"/api/swagger", "/api/swagger.json"}, method = RequestMethod.GET)
    public ResponseEntity<byte[]> getSwagger() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type","application/json; charset=utf-8");

        return new ResponseEntity<byte[]>(phonebookSWGRDef.getBytes(StandardCharsets.UTF_8), headers, HttpStatus.OK);
    }

    
    /**
     * Each absent parameter matches every entry, while a given one must equal the field exactly,
     * case included. So with the seed data, lastname=Doe returns only Jane Doe and lastname=doe
     * returns none.
     */
    @RequestMapping(value = { "/api" }, method = RequestMethod.GET)
    @ResponseBody
    public PhonebookEntries queryPhonebook(@RequestParam(required = false) final String title,
                                           @RequestParam(required = false) final String firstname,
                                           @RequestParam(required = false) final String lastname) {
        // getEntries returns a copy of the map, so the loop does not iterate the live store;
        // result order follows the copy's HashMap iteration order.
        Map<Integer, PhonebookEntry> entries = phonebook.getEntries();
        PhonebookEntries result = new PhonebookEntries();

        for (PhonebookEntry entry : entries.values()) {
            if (title != null && (!title.equals(entry.title))) continue;
            if (firstname != null && (!firstname.equals(entry.firstName))) continue;
            if (lastname != null && (!lastname.equals(entry.lastName))) continue;
            result.getEntries().add(entry);
        }

        return result;
    }

    @RequestMapping(value = { "/api/{id}"}, method = RequestMethod.GET)
    @ResponseBody
    public PhonebookEntry getEntry(@PathVariable final String id) {
        // A non-numeric id has already produced a 400 here, and an unknown id produces a 404
        // below.
        Integer identity = getId(id);

        PhonebookEntry result = phonebook.getEntry(identity);
        if (result == null) {
            throw new NotFoundException();
        }
        return result;
    }
    
    @RequestMapping(value = { "/api" }, method = RequestMethod.POST)
    @ResponseBody
    public PhonebookEntry addEntry(@RequestBody final PhonebookEntry entry) {
        // Phonebook.addEntry overwrites any id in the body with the next counter value and throws
        // InsufficentStorageException (507) once 100 entries exist; the stored object itself is
        // returned.
        PhonebookEntry result = phonebook.addEntry(entry);
        return result;
    }
    
    @RequestMapping(value = { "/api/{id}" }, method = RequestMethod.PUT)
    @ResponseStatus(HttpStatus.OK)
    public void updateEntry(@PathVariable final String id, @RequestBody final PhonebookEntry entry) {      
        Integer identity = getId(id);

        PhonebookEntry found = phonebook.getEntry(identity);
        if (found == null) {
            throw new NotFoundException();
        }

        // Copies fields onto the stored object in place, so later reads see the change. The id is
        // never taken from the body, and null fields in the body overwrite existing values with
        // null.
        found.title = entry.title;
        found.firstName = entry.firstName;
        found.lastName = entry.lastName;
        found.phoneNumber = entry.phoneNumber;
    }
    
    @RequestMapping(value = { "/api/{id}" }, method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.OK)
    public void deleteEntry(@PathVariable final String id) {       
        Integer identity = getId(id);

        // Removal returns the removed entry, so a null result means the id was absent and yields a
        // 404; deleted ids are not handed out again.
        PhonebookEntry phonebookEntry = phonebook.deleteEntry(identity);
        if (phonebookEntry == null) {
            throw new NotFoundException();
        }
    }

    /**
     * Reads a required classpath resource into a string, throwing IllegalStateException when it is
     * missing; the stream is closed in finally whether or not reading succeeds.
     */
    private String getFileAsString(final String fileString) {
        InputStream inputStream = null;
        String fileData = "";

        try {
            inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileString);
            if (inputStream == null) {
                throw new IllegalStateException("Unable to load " + fileString);
            }
            fileData = StringUtils.getInputStreamAsString(inputStream);
            
            return fileData;
        } finally {
            if (inputStream != null) {
                try {
                    // A failure to close is only logged, so the content already read is still
                    // returned.
                    inputStream.close();
                } catch (IOException e) {
                    log.log(Level.WARNING, "Could not close WSDL file", e);
                }
            }
        }
    }

    /**
     * Turns a path id into an Integer: 42 and 042 both give 42, while abc or a value beyond the
     * int range throws BadRequestException, which Spring answers with 400.
     */
    private Integer getId(final String id) {
        Integer identity;

        try {
            identity = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            throw new BadRequestException();
        }

        return identity;
    }
}

/*
 * Resolves display labels, data types and aggregation kinds for URIs from RDF vocabulary files
 * grouped by locale. processFiles parses each file into a Jena model for that file's locale, held
 * in a shared concurrent map. The getters ask the supplier for the current locale and use the
 * model for that locale or its nearest parent. They then query the resource's properties and
 * return null when no model or value is found, so processFiles must run before lookups can
 * succeed.
 */
package com.zaldarex.server.proxies.server.vocab;

import com.google.common.base.Supplier;
import com.zaldarex.server.container.server.RtcpRdfConstants;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RdfNlsResolver implements NLSResolver{
  private static final Logger log = LoggerFactory.getLogger(RdfNlsResolver.class);
  private final Iterable<NlsVocabFile> vocabFiles;
  private final Supplier<Locale> localeSupplier;
  /**
   * Maps each locale to one model that merges every file loaded for that locale.
   */
  private final Map<Locale, Model> models;


  public RdfNlsResolver(Iterable<NlsVocabFile> vocabFiles, Supplier<Locale> localeSupplier){
    this.vocabFiles = vocabFiles;
    this.localeSupplier = localeSupplier;    
    models = new ConcurrentHashMap<>();
  }
  
  /**
   * Files with the same locale are read into the same model, so their statements accumulate.
   */
  public void processFiles(){
    for(NlsVocabFile file : vocabFiles){
      Model model = getModelForWriting(file.locale);
      model.read(file.input, null);
    }
  }
  
  @Override
  public String getDisplayValue(String uri) {
    Locale currentLocale = localeSupplier.get();
    Model model = getModelForReading(currentLocale);
    if (model != null) {
      Resource resource = model.getResource(uri);
      StmtIterator statements = resource.listProperties(RDFS.label);
      // Only the first rdfs:label statement is used, so which label wins among several is up to
      // the model's iteration order.
      if(statements.hasNext()){
        Statement statement = statements.next();
        try{
          Literal literalValue = statement.getLiteral();
          return literalValue.getString();
        } catch(Exception e){
          log.log(Level.WARNING, e, "Display name was invalid in locale {0} for: {1}", currentLocale, uri);
        }
      }
    }
    //Final check failed
    return null;
  }


  @Override
  public String getDataType(String keyUri) {
    Locale currentLocale = localeSupplier.get();
    Model model = getModelForReading(currentLocale);
    if (model != null) {
      Resource resource = model.getResource(keyUri);
      // Takes the URI of the first resource object of the value-type property, ignoring any
      // others.
      Resource object = ModelQueryUtils.getFirstObjectResource(resource, RtcpRdfConstants.VALUE_TYPE_PROPERTY);
      if(object == null){
        return null;
      }
      return object.getURI();
    }
    //Final check failed
    return null;
  }


  @Override
  public String getAggregation(String keyUri) {
    Locale currentLocale = localeSupplier.get();
    Model model = getModelForReading(currentLocale);
    if (model != null) {
      Resource resource = model.getResource(keyUri);
      Set<String> objects = ModelQueryUtils.getObjectUris(resource, RtcpRdfConstants.AGGREGATION_PROPERTY);
      // Checks in fixed priority order, so a key having both Key and Union yields Key.
      if(objects.contains("http://jazz.net/ns/qm/rtcp/schema#Key")){
        return "http://jazz.net/ns/qm/rtcp/schema#Key";
      } else if(objects.contains("http://jazz.net/ns/qm/rtcp/schema#Summation")){
        return "http://jazz.net/ns/qm/rtcp/schema#Summation";
      } else if(objects.contains("http://jazz.net/ns/qm/rtcp/schema#Union")){
        return "http://jazz.net/ns/qm/rtcp/schema#Union"; 
      }
    }
    //Final check failed
    return null;
  }
  
  /**
   * Walks up the locale chain by stripping the last underscore segment, for example en_US, then
   * en, then the empty root locale. It returns null only once the root locale also has no model.
   */
  private Model getModelForReading(Locale locale){
    Model model = models.get(locale);
    if(model == null){
      String localeStr = locale.toString();
      if(localeStr.length()==0){
        //We searched all the way
        return null;
      } else {
        int lastSeparator = localeStr.lastIndexOf('_');
        if(lastSeparator==-1){
          return getModelForReading(new Locale(""));
        } else {
          localeStr = localeStr.substring(0, lastSeparator);
          String[] parts = localeStr.split("_", 3);
          Locale parent = new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
          if(parent.toString().equals(locale.toString())){
            parent = new Locale(parts[0], parts[1]);
          }
          return getModelForReading(parent);
        }
      }
    }
    return model;
  }
  
  private Model getModelForWriting(Locale locale){
    Model model = models.get(locale);
    if(model == null){
      // Creates an empty model on first use for a locale so that later files for that locale add
      // to it.
      model = ModelFactory.createDefaultModel();
      models.put(locale, model);
    }
    return model;
  }
}

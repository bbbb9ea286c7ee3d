/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;


/**
 * A representation of the model object '<em><b>CreateNewInstance</b></em>'.
 */
public interface CreateNewInstance extends Command {

}

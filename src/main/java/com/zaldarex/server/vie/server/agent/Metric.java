/*
 * Declares an empty public Metric class with no fields, constructors or methods beyond the
 * defaults.
 */
package com.zaldarex.server.vie.server.agent;

public class Metric {

}

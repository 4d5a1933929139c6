/*
 * Declares a public class with no fields, methods or constructors.
 */
package net.pelvanor.milestone.server.config;

public class MilestoneServerConfig {
}

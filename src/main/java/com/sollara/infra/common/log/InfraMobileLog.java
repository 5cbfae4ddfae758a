/*
 * Exposes the static logging methods of InfraMobilePublishLog under this name.
 */
package com.sollara.infra.common.log;

public class InfraMobileLog extends InfraMobilePublishLog { };

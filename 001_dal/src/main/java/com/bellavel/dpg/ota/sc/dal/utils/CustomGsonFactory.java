/*
 * Spring factory bean that builds one shared Gson after its properties are set, configured to
 * write nulls, support complex map keys, pretty-print, and use custom adapters for Table, DateTime
 * and AbstractDensity. Spring must call afterPropertiesSet before getObject, because until then
 * getObject returns null.
 */
package com.bellavel.dpg.ota.sc.dal.utils;

import com.google.common.collect.Table;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bellavel.dpg.ota.sc.dal.bean.config.scorer.AbstractDensity;

import org.joda.time.DateTime;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class CustomGsonFactory implements FactoryBean<Gson>,
		InitializingBean {

	/**
	 * May be null, in which case a plain builder is created during initialization.
	 */
	private GsonBuilder gsonBuilder;
	private Gson gson;

	@Override
	public Gson getObject() throws Exception {
		return gson;
	}

	public Class<? extends Gson> getObjectType() {
		return Gson.class;
	}

	public boolean isSingleton() {
		return true;
	}

	public void afterPropertiesSet() throws Exception {
		// Building happens only once, so a repeated call keeps the existing instance.
		if (gson == null) {
			if (gsonBuilder == null) {
				gsonBuilder = new GsonBuilder();
			}
			// Complex map key serialization makes Gson write maps with non-primitive keys as
			// arrays of key/value pairs instead of toString keys.
			gson = gsonBuilder.serializeNulls()
					.enableComplexMapKeySerialization()
					.registerTypeAdapter(Table.class,
							new HashBasedTableGsonTypeAdapter())
					.registerTypeAdapter(DateTime.class,
							new CustomISO8601DateTypeAdapter())
					.registerTypeAdapter(AbstractDensity.class,
							new InterfaceGsonTypeAdapter<AbstractDensity>())
					.setPrettyPrinting().create();
		}
	}
}

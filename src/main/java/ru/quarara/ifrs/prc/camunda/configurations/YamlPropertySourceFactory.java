/*
 * Lets @PropertySource read YAML: Spring's YAML properties factory parses the resource into flat
 * Properties, which are wrapped as a property source named after the file.
 */
package ru.quarara.ifrs.prc.camunda.configurations;

import java.io.IOException;
import java.util.Objects;

import lombok.NonNull;

import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.core.io.support.PropertySourceFactory;

public class YamlPropertySourceFactory implements PropertySourceFactory {

    @NonNull
    @Override
    public PropertySource<?> createPropertySource(final String name, @NonNull final EncodedResource resource) throws IOException {
        final var actualResource = Objects.requireNonNull(resource.getResource());
        // The requested name is ignored and the file name names the source; a resource without a
        // file name fails with NullPointerException.
        final var fileName = Objects.requireNonNull(actualResource.getFilename());
        final var factory = new YamlPropertiesFactoryBean();
        // With no document matchers set, match-default keeps every YAML document in the file.
        factory.setMatchDefault(true);
        factory.setResources(actualResource);
        // Parsing happens here; without this call getObject would return null and the
        // requireNonNull below would throw.
        factory.afterPropertiesSet();
        final var properties = Objects.requireNonNull(factory.getObject());
        return new PropertiesPropertySource(fileName, properties);
    }

}

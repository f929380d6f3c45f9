/*
 * Adds DataController to the Jersey ResourceConfig built by Spring Boot's Jersey
 * auto-configuration, which calls customize while creating that config, so the controller's
 * endpoints get served.
 */
package ru.quarara.ifrs.prc.camunda.configurations;

import lombok.NoArgsConstructor;

import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.boot.autoconfigure.jersey.ResourceConfigCustomizer;
import org.springframework.context.annotation.Configuration;

import ru.quarara.ifrs.prc.camunda.controllers.DataController;

@Configuration
@NoArgsConstructor
public class ResourceConfiguration implements ResourceConfigCustomizer {

    @Override
    public void customize(final ResourceConfig config) {
        config.register(DataController.class);
    }

}

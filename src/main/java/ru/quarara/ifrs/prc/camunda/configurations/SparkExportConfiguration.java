/*
 * Loads classpath k8s/spark-export.yaml through YamlPropertySourceFactory and publishes its
 * export-manifest.* entries as the Properties bean export-properties.
 */
package ru.quarara.ifrs.prc.camunda.configurations;

import java.util.Properties;

import lombok.NoArgsConstructor;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource(value = "classpath:k8s/spark-export.yaml", factory = YamlPropertySourceFactory.class)
@NoArgsConstructor
public class SparkExportConfiguration {

    /**
     * The method returns an empty Properties; Spring then binds the prefixed keys into it.
     */
    @Bean(name = "export-properties")
    @ConfigurationProperties(prefix = "export-manifest")
    public Properties getProperties(){
        return new Properties();
    }

}

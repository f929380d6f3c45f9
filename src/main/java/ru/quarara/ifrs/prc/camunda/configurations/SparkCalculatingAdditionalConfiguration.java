/*
 * Loads classpath k8s/spark-calculating-additional.yaml through YamlPropertySourceFactory and
 * publishes its calculating-additional-manifest.* entries as the Properties bean
 * calculating-additional-properties.
 */
package ru.quarara.ifrs.prc.camunda.configurations;

import java.util.Properties;

import lombok.NoArgsConstructor;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource(value = "classpath:k8s/spark-calculating-additional.yaml", factory = YamlPropertySourceFactory.class)
@NoArgsConstructor
public class SparkCalculatingAdditionalConfiguration {

    /**
     * The method returns an empty Properties; Spring then binds the prefixed keys into it.
     */
    @Bean(name = "calculating-additional-properties")
    @ConfigurationProperties(prefix = "calculating-additional-manifest")
    public Properties getProperties(){
        return new Properties();
    }

}

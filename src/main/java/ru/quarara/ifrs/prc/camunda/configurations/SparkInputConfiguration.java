/*
 * Loads classpath k8s/spark-input.yaml through YamlPropertySourceFactory and publishes its
 * input-manifest.* entries as the Properties bean input-properties.
 */
package ru.quarara.ifrs.prc.camunda.configurations;

import java.util.Properties;

import lombok.NoArgsConstructor;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource(value = "classpath:k8s/spark-input.yaml", factory = YamlPropertySourceFactory.class)
@NoArgsConstructor
public class SparkInputConfiguration {

    /**
     * The method returns an empty Properties; Spring then binds the prefixed keys into it.
     */
    @Bean(name = "input-properties")
    @ConfigurationProperties(prefix = "input-manifest")
    public Properties getProperties(){
        return new Properties();
    }

}

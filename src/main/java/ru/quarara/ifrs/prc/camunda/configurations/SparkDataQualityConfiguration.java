/*
 * Loads classpath k8s/spark-data-quality.yaml through YamlPropertySourceFactory and publishes its
 * data-quality-manifest.* entries as the Properties bean data-quality-properties.
 */
package ru.quarara.ifrs.prc.camunda.configurations;

import java.util.Properties;

import lombok.NoArgsConstructor;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource(value = "classpath:k8s/spark-data-quality.yaml", factory = YamlPropertySourceFactory.class)
@NoArgsConstructor
public class SparkDataQualityConfiguration {

    /**
     * The method returns an empty Properties; Spring then binds the prefixed keys into it.
     */
    @Bean(name = "data-quality-properties")
    @ConfigurationProperties(prefix = "data-quality-manifest")
    public Properties getProperties(){
        return new Properties();
    }

}

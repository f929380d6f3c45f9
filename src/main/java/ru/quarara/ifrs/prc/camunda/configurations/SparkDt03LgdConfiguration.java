/*
 * Loads classpath k8s/spark-dt-03-lgd.yaml through YamlPropertySourceFactory and publishes its
 * dt-03-lgd-manifest.* entries as the Properties bean dt-03-lgd-properties.
 */
package ru.quarara.ifrs.prc.camunda.configurations;

import java.util.Properties;

import lombok.NoArgsConstructor;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource(value = "classpath:k8s/spark-dt-03-lgd.yaml", factory = YamlPropertySourceFactory.class)
@NoArgsConstructor
public class SparkDt03LgdConfiguration {

    /**
     * The method returns an empty Properties; Spring then binds the prefixed keys into it.
     */
    @Bean(name = "dt-03-lgd-properties")
    @ConfigurationProperties(prefix = "dt-03-lgd-manifest")
    public Properties getProperties(){
        return new Properties();
    }

}

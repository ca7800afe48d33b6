package factory;

/** Source of the factories a MarketingParser is built for. */
public class FactoryProvider {
}

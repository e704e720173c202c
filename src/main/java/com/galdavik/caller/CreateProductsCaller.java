/*
 * Sends a product list, a place and an optional job to the Create_Products_V2 SOAP service and
 * maps the reply to a result object. Callers set the products or job retakes, the list type, the
 * place id and the job id, then call createProducts. createProducts combines the session block
 * from createResult with the list from buildProductList. listType selects which list is
 * serialized, and the reply's Success flag and Error node are copied onto a DownloadRequest2.
 */
package com.galdavik.caller;

import android.util.Log;

import com.galdavik.enums.TaskStatus;
import com.galdavik.model.DownloadRequest2;
import com.galdavik.model.Product2;
import com.galdavik.model.Response;
import com.galdavik.model.Retake;
import com.galdavik.utility.LogUtility;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.util.List;

/**
 * Functionality to connect to Web Service Create_Products_V2
 *
 */

public class CreateProductsCaller extends BaseWebServiceCaller {
  
	private List<Product2> products;
	private List<Retake> jobProducts;
	private String placeId;
	private String jobId;
	private int listType;
	private String serviceName2;

	public void setListType(int listType) {
		this.listType = listType;
	}
	public void setProducts(List<Product2> products) {
		this.products = products;
	}
	
	/**
	 * Stores the value sent as placeId in createProducts.
	 */
	public void sizeOfZippedData2(String placeId) {
		this.placeId = placeId;
	}
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	
	public CreateProductsCaller() {
		soapAction = "http://fleet.example/Create_Products_V2";
		serviceName2 = "Create_Products_V2";
	}

	@Override
	protected SoapObject createResult() {
		// Session block: SessionID from getServiceName, PDADateTime from getClientVersion and a
		// nested Position node with longitude and latitude.
		SoapObject session = new SoapObject("http://fleet.example",
				serviceName2);

		session.addProperty("SessionID",
				 getServiceName());

		session.addProperty("PDADateTime",
				getClientVersion());

		SoapObject position = new SoapObject("http://fleet.example", "Position");
		position.addProperty("Longitude", getLongitude());
		position.addProperty("Latitude", getLatitude());

		session.addProperty("Position", position);

		return session;
	}
	/**
	 * Category is the list type, or null while listType is still 0. DriverDisplay and Comment are
	 * added only when present; a null products list adds no nodes.
	 */
	private void addProducts(SoapObject productList){
			
		   if(getProducts() != null){
				for (Product2 product : getProducts() ) {
				
					SoapObject productNode = new SoapObject("http://fleet.example", "Product_V4");				
					productNode.addProperty("Category",
							(getListType() != 0) ? getListType() : null);
					productNode.addProperty("OrderSeq", product.getId());
					productNode.addProperty("ProductID", product.getProductId());
					if(product.getProductName() != null){
						productNode.addProperty("DriverDisplay", product.getProductName());
					}
					if(product.getProductNote() != null){
						productNode.addProperty("Comment",
								product.getProductNote());
					}
					productList.addProperty("Product_V4", productNode);
				}
			}
	}
	
	/**
	 * Reached only when listType is 101, so every node built here gets Category 101; a null retake
	 * list adds no nodes.
	 */
	private void addJobProducts(SoapObject productList) {
		
	 if(getJobProducts() != null){
		for (Retake product : getJobProducts()) {

			SoapObject productNode = new SoapObject("http://fleet.example", "Product_V4");
			productNode.addProperty("Category", getListType());
			productNode.addProperty("OrderSeq", product.getId());
			productNode.addProperty("ProductID", product.getRetakeId());

			if (product.getRetakeName() != null) {
				productNode.addProperty("DriverDisplay",
						product.getRetakeName());
			}
			if(product.getRetakeComment() != null)
			{
				productNode.addProperty("Comment", product.getRetakeComment());
			}
			productList.addProperty("Product_V4", productNode);
		}}
	}

	/**
	 * Wraps ListOfProducts in an outer node named after the service. addProperty returns that
	 * outer node, which becomes the productList value, and an empty ListOfProducts is sent when
	 * the chosen list is null.
	 */
	private SoapObject buildProductList() {
		SoapObject listProducts = new SoapObject("http://fleet.example", serviceName2);

		SoapObject payLoads = new SoapObject("http://fleet.example", "ListOfProducts");

		// 101 selects the job retake product list
		if (listType == 101) {
			addJobProducts(payLoads);
		} else {
			addProducts(payLoads);
		}
		
		return listProducts.addProperty("ListOfProducts", payLoads);
	}
	public void setJobProducts(List<Retake> jobProducts) {
		this.jobProducts = jobProducts;
	}
	public List<Retake> getJobProducts() {
		return jobProducts;
	}

	public int getListType() {
		return listType;
	}
	public List<Product2> getProducts() {
		return products;
	}
	public String getPlaceId() {
		return placeId;
	}

	public String getJobId() {
		return jobId;
	}
	public Response createProducts() {

		response = new SoapObject("http://fleet.example", serviceName2);
		response.addProperty("session", createResult());
		response.addProperty("productList", buildProductList());
		response.addProperty("placeId", getPlaceId());
		// jobId is left out when it is null, the text "null", or the PRODUCTS_WITH_NO_JOBS marker.
		if(getJobId()!=null && !getJobId().equals("null") && !getJobId().equals(TaskStatus.PRODUCTS_WITH_NO_JOBS.toString()))
		{
		response.addProperty("jobId", getJobId());
		}
		LogUtility.logWebserviceDump("CREATE_PRODUCT_CALLER", "callServiceAndReturnResult()", response.toString()); // Dumping web service parameters
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(response);
		// Calling Web service
		SoapObject soapObj = callWebServiceWithDefaultTimeout();
		DownloadRequest2 downloadResponse = null;
		// A null SOAP result gives a null return. Otherwise Success becomes the status, and any
		// Error node is copied on through populateResult.
		if (soapObj != null) {
			downloadResponse = new DownloadRequest2(soapObj);
			if (soapObj.hasProperty("Success")) {
				downloadResponse.setStatus(soapObj.getProperty("Success")
						.toString());
			}
			if (soapObj.hasProperty("Errors") && ((SoapObject) soapObj.getProperty("Errors"))
					.hasProperty("Error")) {
				populateResult((SoapObject) ((SoapObject) soapObj.getProperty("Errors"))
						.getProperty("Error"), downloadResponse);

			} else {
				Log.d("CREATE_PRODUCT_CALLER", "Soap object is null");
			}			
			appendTraceLog(CreateProductsCaller.class.getSimpleName(), "callServiceAndReturnResult()", "");
		} 
		return downloadResponse;
	}
	
}

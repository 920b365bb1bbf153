package com.br.belreren;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.br.belreren.adapter.TourPagerAdapter;
import com.br.belreren.data.groupcompany.GroupCompany;
import com.br.belreren.data.groupcompany.GroupCompanyProxy;
import com.br.belreren.helper.TourHelper;
import com.br.belreren.narita.R;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's vehicles and, when the server asks for it, runs a two-page tour that points at
 * the add button. Vehicles can only be added while permitido is true; it starts true and nothing
 * here changes it.
 */
public class MeuCarroFragment extends Fragment  implements TourPagerAdapter.TourClickListener, ViewPager.OnPageChangeListener{


	private  FloatingActionButton fab;
	private  ListView mListView;
	private  List<ModelCar> list;
	private Long server_id;
	private MeuCarroListViewAdapter adapter;
	private ToolTipView myToolTipView;

	private  ModelClient client;
	private ViewPager viewPager;
	private TourPagerAdapter tourPagerAdapter;
	private int currentTourIndex;

	private Long serverUserId;
	private GroupCompany groupCompany;
	private Boolean permitido = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Long.parseLong throws NumberFormatException when the stored server user id is null or
		// not a number, so the fragment fails in onCreate.
		serverUserId = Long.parseLong(Config.getServerUserId(getActivity()));

		client = new ModelClient();
		client.setContext(getActivity());
		// The client has to be loaded here because the background refresh reads
		// client.getServer_id() and the CPF button reads client.getId().
		client.getUserByServerId(serverUserId);

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
	                                MenuInflater inflater)
	{

	}


	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_meu_carro, container,
				false);

		// The cast assumes the host is an AppCompatActivity; any other host throws
		// ClassCastException.
		if(((AppCompatActivity)getActivity()).getSupportActionBar() != null)
			((AppCompatActivity)getActivity()).getSupportActionBar().show(); //Reexibe o actionBar

		mListView = (ListView) view.findViewById(R.id.meu_carro_ListView);
		list = new ArrayList<ModelCar>();
		fab = (FloatingActionButton)view.findViewById(R.id.fab);

		//Verifica se usuario nao esta apto a cadastrar veiculos
		if(!permitido){
			TextView agendamento_mensagemTextView = (TextView)view.findViewById(R.id.empty_list_message);
			Button agendamento_cpfButton = (Button)view.findViewById(R.id.agendamento_cpfButton);

			//Muda a mensagem e o action button
			agendamento_mensagemTextView.setText(R.string.para_cadastrar_veiculos_complete_seu_cadastro);
			mListView.setVisibility(View.GONE);
			fab.setVisibility(View.GONE);
			agendamento_cpfButton.setVisibility(View.VISIBLE);

			agendamento_cpfButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//vai para tela de meus dados
					Fragment fragment = new ConfiguracoesFragment();

					Bundle args = new Bundle();
					args.putLong("userId", client.getId());
					fragment.setArguments(args);

					getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();

				}
			});
		}
		else{ //pode cadastrar veiculos

			//Ao clicar no fab, vai para tela de cadastro
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(),
							MeuCarroAddActivity.class);
					startActivityForResult(intent,3);
					getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
				}
			});

			groupCompany = new GroupCompany();
			//------------------------
			//Exibicao da lista de veiculos
			adapter = new MeuCarroListViewAdapter(getActivity(),list);
			mListView.setAdapter(adapter);
			mListView.setFocusable(false);

			//Ao clicar em um veículo, vai para o detalhe
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// The position is an index into the same list the adapter shows, so the list
					// must only change together with notifyDataSetChanged.
					ModelCar clickedCar = list.get(i);

					show_detailActivity(clickedCar.getId());
				}
			});
		}


		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstance){
		super.onViewCreated(view,savedInstance);

		// The tour is only checked when vehicles can be added, because it points at the fab, which
		// is hidden otherwise.
		if(permitido) {
			//Verifica se tela do tour deve ser exibida, se sim, já inicia o Tour
			VerificaExibeTourTask verificaExibeTourTask = new VerificaExibeTourTask();
			verificaExibeTourTask.execute();
		}
	}

	//Usado para atualizar a lista com as alterações na subtela de edicao ou após inserção
	@Override
	public void onResume(){
		super.onResume();

		//Atualiza a lista de veiculos a partir do servidor
		UpdateCarsFromServerTask updateCarsFromServerTask = new UpdateCarsFromServerTask(getActivity());
		updateCarsFromServerTask.execute();

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return true;
	}

	/**
	 * Fills the shared list in place instead of assigning a new one, because the adapter holds a
	 * reference to this exact list.
	 */
	void populateList() {
		mListView.setVisibility(View.VISIBLE);

		list.clear();
		list.addAll(ModelCar.getAllCars(getActivity()));

		//Empty List layout
		if (list.size() == 0) {
			// The empty message view is looked up through the activity, so the fragment's view
			// must already be attached.
			TextView agendamento_mensagemTextView = (TextView) getActivity().findViewById(R.id.empty_list_message);
			agendamento_mensagemTextView.setText(R.string.nenhum_veiculo_cadastrado);
			mListView.setVisibility(View.GONE);

		} else
			mListView.setVisibility(View.VISIBLE);
	}

	/**
	 * carQtd above 1 uses the plural noun, so 1 gives "novo veículo" and 3 gives "novos veículos".
	 */
	private void showNewCarAlert(int carQtd) {
		String message;
		if(carQtd > 1){
			message = getString(R.string.voce_possui_novos_veiculos_confirme_a_km_atual, carQtd, "novos veículos");
		}else{
			message = getString(R.string.voce_possui_novos_veiculos_confirme_a_km_atual, carQtd, "novo veículo");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
		builder.setMessage(message)
				.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						//Se for OK, vai para a tela de veiculos, só Verificados
						Intent meuVeiculo = new Intent(getActivity(), MeuVeiculoTourActivity.class);
						meuVeiculo.putExtra("onlyVerified", true);
						startActivity(meuVeiculo);
					}
				}).show();


    }


	//Usado para exibir as dicas sequenciais
	private void iniciaTour(){
		List<String[]> dicas = new ArrayList<String[]>();

		//Dicas da tela
		String[] dicas1 = getResources().getStringArray(R.array.meus_veiculos_tour_array);
		dicas.add(dicas1);

		// This blank second page only gives the pager a position 1; its tooltip is attached to the
		// fab instead.
		String[] dica2 = {"", ""};
		dicas.add(dica2);

		//Cria o Adapter
		tourPagerAdapter = new TourPagerAdapter(getActivity(), dicas);
		tourPagerAdapter.setmListener(this);

		// Instantiate a ViewPager and a PagerAdapter.
		viewPager = (ViewPager)getActivity().findViewById(R.id.viewPager);
		viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(tourPagerAdapter);

		// Index 0 is the first page; onNextClick increments it before checking, so one click moves
		// to page 1 and a second click ends the tour.
		currentTourIndex = 0; //inicia
		//desabilita inicialmente o fab
		fab.setEnabled(false);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Swiping back to page 0 resets the index, so the next forward step shows page 1 again and
		// does not close the tour.
		if(position == 0){
			//remove tooltip anterior
			if(myToolTipView != null)
				myToolTipView.remove();

			TourHelper.changeViewPagerButtonText(viewPager, 0, getString(R.string.proximo));

			currentTourIndex = 0;

		} else if(position == 1 && position != currentTourIndex)
			onNextClick(true);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * viewPagerSwiped is true when the page was already changed by a swipe; then the pager must
	 * not be moved again.
	 */
	@Override
	public void onNextClick(Boolean viewPagerSwiped) {
		currentTourIndex++;

		//Verifica qual a tela
		if(currentTourIndex == 1) {

			//atualiza texto do botão do tourpager
			//Verifica se usuario clicou no botao ou ja
			//executou o swipe
			if(!viewPagerSwiped)
				viewPager.setCurrentItem(1, true);

			//remove tooltip anterior
			if(myToolTipView != null)
				myToolTipView.remove();

			TourHelper.changeViewPagerButtonText(viewPager, 1, getString(R.string.ok_entendi));

			//Tooltip
			myToolTipView = TourHelper.showPopupDialogForItem(getActivity(),
					getString(R.string.cadastre_seus_veiculos_aqui), fab);
		}

		//Verifica se usuario clicou no OK
		if( currentTourIndex > 1){

			//remove tooltips
			myToolTipView.remove();

			//esconde o tour
			viewPager.setAdapter(null);

			//Atualiza o servidor informando que o usuario visualizou a tela de tour
			TourViewedTask tourViewedTask = new TourViewedTask();
			tourViewedTask.execute();

			//Reabilita o fab
			fab.setEnabled(true);
		}
	}




	//Task para atualizar a lista dos veiculos
	
	private class UpdateCarsFromServerTask extends AsyncTask<Void, Void, String>{

		private Context context;
		private ProgressDialog progressDialog;
		/**
		 * Holds the count of unverified vehicles found in the background, for onPostExecute to
		 * read on the UI thread.
		 */
		private int countNotVerified;
		public UpdateCarsFromServerTask(Context context){
			this.context = context;
			this.countNotVerified = 0;
		}
		
		@Override
		protected void onPreExecute(){
			//Create and show the progress dialog
			progressDialog = ProgressDialog.show(context, "",
					getText(R.string.carregando_aguarde), true);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String status = null;
			try{
				// All vehicles are marked verified before the download, so any left unverified
				// afterwards are the ones the server just sent.
				ModelCar.setAllVerified(context);

				//Inicia a atualização dos veículos
				ModelCar.updateCarsFromServer(context, client.getServer_id().toString());

				//Verifica se ha veiculos nao-verificados
				countNotVerified = ModelCar.isAllVerified(context);

				//Obtem informacoes sobre o empresa
				GroupCompanyProxy groupCompanyProxy = new GroupCompanyProxy(context);
				groupCompany = groupCompanyProxy.getCompany();

				// The company is set on the adapter before the list is filled; getView reads
				// getUsePlate() and would fail on a null company.
				adapter.setGroupCompany(groupCompany);


				status = "ok";
			}catch(Exception ex){
				Log.e("UPDATE CARS", "Erro ao atualizar veiculos: " + ex.getMessage());
			}
			
			return status;
		}

		protected void onPostExecute(String response){
			super.onPostExecute(response);
			progressDialog.dismiss();

			// When there are new vehicles the alert is shown instead of filling the list; the list
			// is refreshed on the next onResume. A failed refresh is told and the list is left as
			// it was, as the adapter may have no company to draw its rows with.
			if(response == null){
				Toast.makeText(context, R.string.nao_foi_possivel_carregar_a_lista_do_servidor, Toast.LENGTH_SHORT).show();
			}
			else if(countNotVerified != 0){
				showNewCarAlert(countNotVerified);
			}
			else {
				populateList();
				adapter.notifyDataSetChanged();
			}

		}

	}

	//Task para conferir se usuario já visualizou tela de tour e também se deverá ser exibida
	private class VerificaExibeTourTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			// A failure returns null, and Boolean.TRUE.equals treats null as "do not show", so a
			// network error never starts the tour.
			Boolean exibeTour = null;
			try{

				exibeTour = ModelClient.exibeTelaTour(serverUserId, "meu_veiculo");


			}catch(Exception ex){
				Log.e("Erro", "Erro: " + ex.getMessage());
			}

			return exibeTour;
		}

		protected void onPostExecute(Boolean response){
			super.onPostExecute(response);

			//Se tela deve ser exibida, já inicia o tour
			if(Boolean.TRUE.equals(response))
				iniciaTour();
		}
	}

	//Task para atualizar que usuário já viu tela do tour
	private class TourViewedTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			String status = null;
			try{
				//atualiza o server para informar que o tour foi visto
				ModelClient.telaTourVista(serverUserId, "meu_veiculo");

				status = "ok";
			}catch(Exception ex){
				Log.e("Erro", "Erro: " + ex.getMessage());
			}
			return status;
		}

		protected void onPostExecute(String response){
			super.onPostExecute(response);
		}
	}

	/**
	 * Uses the car's own id, not the list position.
	 */
	private void show_detailActivity(long carId) {
		Intent detailIntent = new Intent(getActivity(),
				MeuCarroDetailActivity.class);
		detailIntent.putExtra("carId", carId);
		getActivity().startActivity(detailIntent);
	}

}
